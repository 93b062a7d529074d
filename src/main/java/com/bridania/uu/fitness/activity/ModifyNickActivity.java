/*
 * Nickname editor: it posts the entered text to the profile-change endpoint. Once
 * GsonUtil.isSuccess accepts the reply, it stores the nick through UserUtil and returns it to the
 * caller as the "modify_nick" extra with RESULT_OK. The TextView iv_course_detail_title_screening
 * acts as the submit control, and the back button finishes without a result.
 */
package com.bridania.uu.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_modify_nick_title_back;
    private TextView iv_course_detail_title_screening;
    private EditText et_modify_nick;
    /**
     * Set only when a request is sent, so initDataOnSucess ignores replies until the first submit.
     */
    private String mUpdateNickUrl;

    @Override
    protected int setContentView() {
        return R.layout.activity_modify_nick;
    }

    @Override
    protected void findViews() {
        btn_modify_nick_title_back = (Button) findViewById(R.id.btn_modify_nick_title_back);
        iv_course_detail_title_screening = (TextView) findViewById(R.id.iv_course_detail_title_screening);
        et_modify_nick = (EditText) findViewById(R.id.et_modify_nick);
    }

    @Override
    protected void setListensers() {
        btn_modify_nick_title_back.setOnClickListener(this);
        iv_course_detail_title_screening.setOnClickListener(this);
    }

    @Override
    protected void initDataOnSucess(String result, String url) {
        if (url.equals(mUpdateNickUrl)) {
            // On success the field is read again, stored locally and handed back to the caller; on
            // failure a toast appears and the screen stays open for another try.
            if (GsonUtil.isSuccess(result)) {
                UserUtil.setUserNick(getApplicationContext(),et_modify_nick.getText().toString());
                Intent data = new Intent();
                data.putExtra("modify_nick", et_modify_nick.getText().toString());
                setResult(Activity.RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            } else {
                Toast.makeText(mContext, getString(R.string.modify_nick_modify_nick_no_success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateNick() {
        String nick = et_modify_nick.getText().toString();
        // Empty text shows a toast and sends nothing; the text is not trimmed, so a nick of only
        // spaces passes this check.
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(mContext, getString(R.string.modify_nick_nick_null), Toast.LENGTH_SHORT).show();
        } else {
            mUpdateNickUrl = "http://203.0.113.1:80/index.php?r=api/user/change_profile";
            initDataByPost(mUpdateNickUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(),
                    getUpdateNickJsonObject(nick)));
        }
    }

    /**
     * Builds {"nick": nick}; a JSONException is only printed, and the object is returned as built
     * so far.
     */
    private JSONObject getUpdateNickJsonObject(String nick) {
        JSONObject request = new JSONObject();
        try {
            request.put("nick", nick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify_nick_title_back:
                // Back finishes without calling setResult, so the caller receives RESULT_CANCELED
                // with no data.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.iv_course_detail_title_screening:
                updateNick();
                break;
        }
    }
}
