/*
 * Drives the password-reset flow against the stub server. toReset goes from the login screen's
 * forget button, through an SMS code for phone 13800000001, to the reset screen. resetTo enters
 * one password in both fields and submits, and logIn submits a phone and password on the login
 * screen. The tests check the success toast and the stored password, and that only the new
 * password then logs in. They also check that a phone with no account gets no code, and that a
 * replaced code or a removed user each gives its own refusal toast.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends Harness {

    /** From login's forget button through the SMS code to the reset screen of member 1. */
    private ResetPwdActivity toReset() {
        click(toLogin(), R.id.btn_login_forget);
        ValidationReviseActivity revise = next();
        // The code comes from RegisterTest.requestCode for this phone, and it is typed into the
        // same screen that asked for it.
        type(revise, R.id.et_input_validation_num, RegisterTest.requestCode(revise, "13800000001"));
        click(revise, R.id.btn_validation_ok);
        settle();
        ResetPwdActivity reset = next();
        // The rest_uid extra of "1" ties the reset screen to member 1's account, which the later
        // server checks read by uid.
        assertEquals("1", reset.getIntent().getStringExtra("rest_uid"));
        return reset;
    }

    private void resetTo(ResetPwdActivity reset, String password) {
        // Both fields get the same value, so these tests never reach a mismatch between the two
        // inputs.
        type(reset, R.id.et_reset_pwd_reset, password);
        type(reset, R.id.et_reset_pwd_again_input, password);
        click(reset, R.id.btn_rereset_pwd_ok);
        settle();
    }

    private void logIn(LoginActivity login, String password) {
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_pwd, password);
        click(login, R.id.btn_login);
        settle();
    }

    @Test
    public void smsCodeThenNewPasswordWhichLoginTakes() {
        ResetPwdActivity reset = toReset();
        resetTo(reset, "xyz789");
        assertEquals(reset.getString(R.string.reset_pwd_activity_reset_success), toast());
        // The server row must hold StubServer.md5 of the new password, so the change is checked at
        // its source and not only through the toast.
        assertEquals(StubServer.md5("xyz789"), StubServer.text(server.findBy("users", "uid", "1"), "password"));
        LoginActivity login = next();
        // The seed password abc123 must now be refused before the new one is tried on the same
        // login screen.
        logIn(login, "abc123");
        assertEquals(login.getString(R.string.login_activity_login_no_success), toast());
        logIn(login, "xyz789");
        assertTrue(next() instanceof MainActivity);
        assertEquals("1", UserUtil.getUserUid(login));
    }

    @Test
    public void phoneWithoutAccountIsRefused() {
        click(toLogin(), R.id.btn_login_forget);
        ValidationReviseActivity revise = next();
        // No account has this phone, so requestCode returns null, and the get-code button stays
        // enabled for another try.
        assertEquals(null, RegisterTest.requestCode(revise, "13900000009"));
        assertEquals(revise.getString(R.string.validation_num_activity_input_phone_reset_no_exist), toast());
        assertTrue(revise.findViewById(R.id.btn_get_validation_num).isEnabled());
    }

    @Test
    public void noSuchAccountAndStaleCodeShowTheirMessages() {
        ResetPwdActivity reset = toReset();
        // a newer code was sent meanwhile
        server.findBy("sms_codes", "mobile", "13800000001").addProperty("code", "stale");
        resetTo(reset, "xyz789");
        assertEquals(reset.getString(R.string.reset_pwd_activity_reset_not_success), toast());
        assertEquals(StubServer.md5("abc123"), StubServer.text(server.findBy("users", "uid", "1"), "password"));
        // the account was closed meanwhile
        server.list("users").remove(server.findBy("users", "uid", "1"));
        resetTo(reset, "xyz789");
        assertEquals(reset.getString(R.string.reset_pwd_activity_reset_no_phone), toast());
    }
}
