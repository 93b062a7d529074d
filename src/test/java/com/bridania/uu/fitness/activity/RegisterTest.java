/*
 * Tests phone registration end to end. A code is requested on the phone-validation screen and
 * entered back, then a password is set, which creates the user on the stub server and logs in to
 * the home screen. The server's stored sms code and user record are read back to check what the
 * screens sent. A received-request count proves that rejected input never reaches the server. The
 * validation screen is destroyed and rebuilt to check its resend countdown.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;
import com.bridania.uu.fitness.util.UserUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Harness {
    /**
     * Has no user on the stub server, as passwordRule's final check shows; registering it yields
     * uid 2.
     */
    static final String PHONE = "13900000002";

    /** Asks for a code for phone on a phone-and-code screen; answers the code the server kept. */
    static String requestCode(android.app.Activity screen, String phone) {
        type(screen, R.id.et_input_validation_phone_num, phone);
        click(screen, R.id.btn_get_validation_num);
        settle();
        JsonObject sms = server.findBy("sms_codes", "mobile", phone);
        // Null when the server kept no code for the phone, as for a number it refused.
        return sms == null ? null : StubServer.text(sms, "code");
    }

    static SetPwdActivity toSetPwd() {
        click(toLogin(), R.id.btn_login_regiester_now);
        ValidationPhoneNumActivity validation = next();
        // requestCode runs as an argument before type, so the phone is typed and the code
        // requested before the code field is filled.
        type(validation, R.id.et_input_validation_num, requestCode(validation, PHONE));
        click(validation, R.id.btn_validation_ok);
        settle();
        return next();
    }

    @Test
    public void newPhoneRegistersLogsInAndOpensHome() {
        SetPwdActivity setPwd = toSetPwd();
        type(setPwd, R.id.et_reset_pwd_reset, "abc456");
        type(setPwd, R.id.et_reset_pwd_again_input, "abc456");
        click(setPwd, R.id.btn_set_pwd_ok);
        settle();
        JsonObject user = server.findBy("users", "mobile", PHONE);
        // The server stores the password's MD5, not the text.
        assertEquals(StubServer.md5("abc456"), StubServer.text(user, "password"));
        assertTrue(next() instanceof MainActivity);
        // The user id and session id saved on the device match the new server user.
        assertEquals("2", UserUtil.getUserUid(setPwd));
        assertEquals(StubServer.text(user, "sid"), UserUtil.getUserSid(setPwd));
    }

    @Test
    public void passwordRule() {
        SetPwdActivity setPwd = toSetPwd();
        // Each case gives a password, its repeat and the name of the expected message. Letters
        // only, digits only, five characters and an underscore all break the rule, while abc123
        // passes and fails only on the mismatch.
        String[][] cases = {{"", "", "set_pwd_activity_pwd_null"}, {"abcdef", "abcdef", "set_pwd_activity_pwd_not_fit_rule"},
                {"123456", "123456", "set_pwd_activity_pwd_not_fit_rule"}, {"ab12c", "ab12c", "set_pwd_activity_pwd_not_fit_rule"},
                {"abc_123", "abc_123", "set_pwd_activity_pwd_not_fit_rule"},
                {"abc123", "abc124", "set_pwd_activity_again_pwd_not_equals"}};
        int received = server.received();
        for (String[] c : cases) {
            type(setPwd, R.id.et_reset_pwd_reset, c[0]);
            type(setPwd, R.id.et_reset_pwd_again_input, c[1]);
            click(setPwd, R.id.btn_set_pwd_ok);
            // Looks the message resource up by name, so the case table holds names rather than
            // ids.
            int id = setPwd.getResources().getIdentifier(c[2], "string", setPwd.getPackageName());
            // The password serves as the failure message, naming the case that failed.
            assertEquals(c[0], setPwd.getString(id), toast());
        }
        settle();
        // No case sent anything: the request count is unchanged and no user exists for the phone.
        assertEquals(received, server.received());
        assertEquals(null, server.findBy("users", "mobile", PHONE));
    }

    @Test
    public void refusedPhoneEmptyFieldsAndWrongCodeShowTheirMessages() {
        click(toLogin(), R.id.btn_login_regiester_now);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built through a controller so the screen can be destroyed and a fresh one made from the
        // same intent.
        ActivityController<ValidationPhoneNumActivity> controller =
                Robolectric.buildActivity(ValidationPhoneNumActivity.class, intent).setup();
        ValidationPhoneNumActivity validation = controller.get();
        click(validation, R.id.btn_get_validation_num);
        assertEquals(validation.getString(R.string.validation_num_activity_input_phone_null), toast());
        // The already registered number is refused: no code is kept and the button stays usable.
        assertEquals(null, requestCode(validation, "13800000001"));
        assertEquals(validation.getString(R.string.validation_num_activity_input_phone_exist), toast());
        assertTrue(validation.findViewById(R.id.btn_get_validation_num).isEnabled());
        // reopened 5 s later, the stopped countdown stays stopped
        controller.pause().stop().destroy();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(validation);
        // Moves the stored countdown start 5 s back before rebuilding, as if the screen were
        // reopened later.
        prefs.putLong("validation_current_time_millis_key", prefs.getLong("validation_current_time_millis_key") - 5000);
        validation = Robolectric.buildActivity(ValidationPhoneNumActivity.class, intent).setup().get();
        idle();
        assertTrue(validation.findViewById(R.id.btn_get_validation_num).isEnabled());

        String code = requestCode(validation, PHONE);
        // A granted code starts the countdown, which disables the button.
        assertFalse(validation.findViewById(R.id.btn_get_validation_num).isEnabled());
        click(validation, R.id.btn_validation_ok);
        assertEquals(validation.getString(R.string.validation_num_activity_input_null), toast());
        // Types whichever of two six-digit codes is not the real one, so the entered code is
        // always wrong.
        type(validation, R.id.et_input_validation_num, code.equals("000000") ? "111111" : "000000");
        click(validation, R.id.btn_validation_ok);
        settle();
        assertEquals(validation.getString(R.string.validation_num_activity_input_num_error), toast());
        assertFalse(validation.isFinishing());
    }
}
