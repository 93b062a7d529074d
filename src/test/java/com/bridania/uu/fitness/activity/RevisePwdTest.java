/*
 * Tests the change-password screen reached from the user center against the stub server. revise
 * fills in the old password, the new one and its repeat, submits, and waits for the server. The
 * stored password, an MD5 hash, is read back and compared with StubServer.md5 of the expected
 * text.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RevisePwdTest extends Harness {

    private static RevisePwdActivity toRevise() {
        click(UserCenterTest.toUserCenter(), R.id.rl_user_center_reset_pwd);
        return next();
    }

    /**
     * settle waits for the server round trip, so the toast and the stored password can be checked
     * right after this call.
     */
    private static void revise(RevisePwdActivity revise, String old, String password, String again) {
        type(revise, R.id.et_revise_pwd_input_old_pwd, old);
        type(revise, R.id.et_revise_pwd_new_pwd, password);
        type(revise, R.id.et_revise_pwd_again_input_new_pwd, again);
        click(revise, R.id.btn_revise_pwd_ok);
        settle();
    }

    private static String password() {
        return StubServer.text(server.findBy("users", "uid", "1"), "password");
    }

    @Test
    public void oldPasswordThenNewOneIsStored() {
        RevisePwdActivity revise = toRevise();
        revise(revise, "abc123", "new789", "new789");
        assertEquals(revise.getString(R.string.revise_pwd_activity_revise_pwd_success), toast());
        assertEquals(StubServer.md5("new789"), password());
        assertTrue(revise.isFinishing());
    }

    @Test
    public void wrongOldPasswordAndRuleFailuresShowTheirMessages() {
        RevisePwdActivity revise = toRevise();
        // Each row holds the old password, the new one, the repeat and the name of the string
        // resource whose text must appear. The last row fails only at the server's old-password
        // check, while the earlier rows fail at the screen's own checks.
        String[][] cases = {{"", "new789", "new789", "revise_pwd_activity_old_pwd_null"},
                {"abc123", "789789", "789789", "set_pwd_activity_pwd_not_fit_rule"},
                {"abc123", "new789", "new780", "revise_pwd_activity_new_pwd_not_equals"},
                {"abc124", "new789", "new789", "revise_pwd_activity_revise_pwd_old_pwd_err"}};
        for (String[] c : cases) {
            revise(revise, c[0], c[1], c[2]);
            // The resource name doubles as the failure message, so a failing row names its case.
            // The text is looked up by that name with getIdentifier.
            assertEquals(c[3], revise.getString(revise.getResources().getIdentifier(c[3], "string",
                    revise.getPackageName())), toast());
        }
        // After every failed case the stored hash is still that of abc123, and the screen stays
        // open for the next row.
        assertEquals(StubServer.md5("abc123"), password());
        assertFalse(revise.isFinishing());
    }
}
