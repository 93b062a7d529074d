package com.bridania.uu.fitness.activity;

import android.content.Intent;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.User;
import com.bridania.uu.fitness.util.GsonUtil;

/**
 * Forgot password: the register screen's phone and SMS-code steps, for a phone that already has an
 * account. Once the server confirms the code, ResetPwdActivity opens with it and the account's uid.
 */
public class ValidationReviseActivity extends ValidationPhoneNumActivity {

    @Override
    protected void initDataOnSucess(String result, String url) {
        if (url.equals(mValidateUrl)) {
            // validate succeeds only for a phone that has no account yet
            if (GsonUtil.isSuccess(result)) {
                Toast.makeText(mContext,
                        getString(R.string.validation_num_activity_input_phone_reset_no_exist),
                        Toast.LENGTH_SHORT).show();
                mWeakHandler.removeMessages(MSG_GET_VALIDATION_ING);
                mWeakHandler.sendEmptyMessage(MSG_GET_VALIDATION_END);
            } else {
                sendSendSms(mMobileNum);
            }
        } else if (url.equals(mCheckSmsUrl) && GsonUtil.isSuccess(result)) {
            // check_sms answers the uid of the account with that mobile
            User user = GsonUtil.json2bean(result, User.class);
            Intent intent = new Intent(mContext, ResetPwdActivity.class);
            intent.putExtra("code", et_input_validation_num.getText().toString());
            intent.putExtra("rest_uid", user.response.uid);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            super.initDataOnSucess(result, url);
        }
    }
}
