/*
 * Home screen: on each resume it fetches the user's plan and shows the first course name, its
 * class time and a heat figure, and it fetches the profile only when level or shape is missing
 * locally. Every request goes through initDataByPost. initDataOnSucess dispatches each reply by
 * comparing its url with mAppVersionUrl, mMyPlanUrl or mUserProfileUrl. Creating the screen clears
 * the temporary back stack that LoginActivity joined, zeroes two validation keys in
 * SharedPreferences and then registers itself as a temporary entry. Back needs two presses within
 * two seconds to close it.
 */
package com.bridania.uu.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.base.MyApplication;
import com.bridania.uu.fitness.bean.AppVersion;
import com.bridania.uu.fitness.bean.Fitness;
import com.bridania.uu.fitness.bean.User;
import com.bridania.uu.fitness.util.AppUpdateUtil;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;
import com.bridania.uu.fitness.util.ToastUtil;
import com.bridania.uu.fitness.util.UserUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_home_order_course;
    private Button btn_home_title_menu;
    private Button btn_home_title_eye;
    private Button btn_home_sports;
    private Button btn_home_my_fitness;
    private TextView tv_home_course_time_num;
    private TextView tv_home_walk_distance_num;
    private TextView tv_home_course_name;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;
    private String mMyPlanUrl;
    /**
     * Link taken from the plan reply's find_url; it stays null until that reply arrives, and the
     * eye button does nothing while it is null.
     */
    private String mHtmlUrl;
    private Fitness mFitness;
    private String mAppVersionUrl;
    private String mUserProfileUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same one-shot guard as in LoginActivity; onDestroy here clears the flag, so a new
        // MainActivity checks the version again.
        if (!AppUpdateUtil.isShowedDialog) {
            getAppVersion();
        }
        // The clear runs before this activity adds itself, so this activity is added only after
        // the clear.
        clearTempActivity();
        clearValidationSharedPreferences();

        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.addTempActivityInBackStack(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The plan is fetched on every resume, so returning from another screen refreshes the home
        // figures.
        getMyPlanInfo();

        // The profile is requested only when the stored level or shape is empty; once UserUtil
        // holds both, later resumes skip the request.
        if (TextUtils.isEmpty(UserUtil.getUserLevel(getApplicationContext())) ||
                TextUtils.isEmpty(UserUtil.getUserShape(getApplicationContext()))
                ) {
            getUserProfile();
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void findViews() {
        bt_home_order_course = (Button) findViewById(R.id.btn_home_order_course);
        btn_home_title_menu = (Button) findViewById(R.id.btn_home_title_menu);
        btn_home_title_eye = (Button) findViewById(R.id.btn_home_title_eye);
        btn_home_sports = (Button) findViewById(R.id.btn_home_sports);
        btn_home_my_fitness = (Button) findViewById(R.id.btn_home_my_fitness);
        tv_home_course_time_num = (TextView) findViewById(R.id.tv_home_course_time_num);
        tv_home_walk_distance_num = (TextView) findViewById(R.id.tv_home_walk_distance_num);
        tv_home_course_name = (TextView) findViewById(R.id.tv_home_course_name);
    }

    @Override
    protected void setListensers() {
        bt_home_order_course.setOnClickListener(this);
        btn_home_title_menu.setOnClickListener(this);
        btn_home_title_eye.setOnClickListener(this);
        btn_home_sports.setOnClickListener(this);
        btn_home_my_fitness.setOnClickListener(this);
    }

    @Override
    protected void initDataOnSucess(String result, String url) {
        if (url.equals(mAppVersionUrl)) {
            AppVersion appVersion = GsonUtil.json2bean(result, AppVersion.class);
            AppUpdateUtil.showDialog(mContext, appVersion);
        } else if (url.equals(mMyPlanUrl)) {
            // The parsed plan is kept in mFitness for setDataToView, and its find_url becomes the
            // eye button's target.
            mFitness = GsonUtil.json2bean(result, Fitness.class);
            mHtmlUrl = mFitness.response.find_url;
            setDataToView();
        } else if(url.equals(mUserProfileUrl)){
            onUserInfoSucess(result);
        }
    }

    /**
     * Converts the profile's text labels into numeric string codes before storing the user. The
     * three known shape labels and the three known level labels become "1" to "3" in the order
     * tested, and the two gender labels become "1" and "2". Any other value, including null, is
     * stored unchanged.
     */
    private void onUserInfoSucess(String result) {
        User user=GsonUtil.json2bean(result,User.class);
        if("外胚".equals(user.response.shape)){
            user.response.shape="1";
        }else if("中胚".equals(user.response.shape)){
            user.response.shape="2";
        }else if("内胚".equals(user.response.shape)){
            user.response.shape="3";
        }

        if("初级".equals(user.response.level)){
            user.response.level="1";
        }else if("中级".equals(user.response.level)){
            user.response.level="2";
        }else if("高级".equals(user.response.level)){
            user.response.level="3";
        }

        if("男".equals(user.response.gender)){
            user.response.gender="1";
        }else if("女".equals(user.response.gender)){
            user.response.gender="2";
        }

        UserUtil.setUser(getApplicationContext(),user);
    }

    /**
     * Shows the first entry of myFitness, or the same fixed text in both fields when the list is
     * empty; the heat value from myTrain always goes into the walk-distance view.
     */
    private void setDataToView() {
        List<Fitness.MyFitness> myFitness=mFitness.response.myFitness;
        if(myFitness.size()==0){
            tv_home_course_name.setText("暂无");
            tv_home_course_time_num.setText("暂无");
        }else {
            tv_home_course_name.setText(mFitness.response.myFitness.get(0).name);
            tv_home_course_time_num.setText(mFitness.response.myFitness.get(0).class_time);
        }

        tv_home_walk_distance_num.setText(mFitness.response.myTrain.heat);
    }

    private void getAppVersion() {
        mAppVersionUrl = "http://203.0.113.1:80/index.php?r=api/client/check_version";
        initDataByPost(mAppVersionUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(),
                AppUpdateUtil.getAppVersionJsonObject(getApplicationContext())));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuper;
        // Only the first event of a held back key counts; repeats go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // A press more than 2000 ms after the last hint shows the hint again and restarts the
            // window, while a press within the window finishes. For example, two presses 1500 ms
            // apart exit; two presses 2500 ms apart show the hint twice.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.showToast(this, "再按一次返回键退出应用");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // True marks the back key as handled in both branches, so the default back behaviour
            // never runs here.
            isSuper = true;
        } else {
            isSuper = super.onKeyDown(keyCode, event);
        }
        return isSuper;
    }

    private void clearTempActivity() {
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.clearTempActivityInBackStack();
    }

    /**
     * Both validation keys are written as 0 each time this screen is created.
     */
    private void clearValidationSharedPreferences() {
        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
        sharedPreferencesUtil.putLong("validation_current_time_millis_key", 0);
        sharedPreferencesUtil.putLong("validation_current_down_time_key", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_title_menu:
                gotoActivity(mContext, UserCenterActivity.class);
                break;
            case R.id.btn_home_title_eye:
                // Opens find_url in whatever app handles ACTION_VIEW for it; nothing happens until
                // the plan reply has set mHtmlUrl.
                if(mHtmlUrl!=null){
                    Uri uri = Uri.parse(mHtmlUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
                break;
            case R.id.btn_home_my_fitness:
                gotoActivity(mContext, MyFitnessMainActivity.class);
                break;
            case R.id.btn_home_order_course:
                // Booking opens FitnessGoalActivity only when both level and shape are stored
                // locally; otherwise UserInfoActivity opens with is_skip set to true.
                if (!TextUtils.isEmpty(UserUtil.getUserLevel(getApplicationContext())) &&
                        !TextUtils.isEmpty(UserUtil.getUserShape(getApplicationContext()))
                        ) {
                    gotoActivity(mContext, FitnessGoalActivity.class);
                }else {
                    Intent userInfoIntent=new Intent(mContext,UserInfoActivity.class);
                    userInfoIntent.putExtra("is_skip",true);
                    startActivity(userInfoIntent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.btn_home_sports:
                gotoActivity(mContext, CourseActivity.class);
                break;
        }
    }

    private void getMyPlanInfo() {
        mMyPlanUrl = "http://203.0.113.1:80/index.php?r=api/user/my_plan";
        // The plan request carries an empty JSON object wrapped by GsonUtil.getJSONObjectForUSer.
        JSONObject myPlanJsonObject = GsonUtil.getJSONObjectForUSer(mContext, new JSONObject());

        initDataByPost(mMyPlanUrl, myPlanJsonObject);
    }

    private void getUserProfile() {
        mUserProfileUrl = "http://203.0.113.1:80/index.php?r=api/user/profile";
        JSONObject userProfileJsonObject = GsonUtil.getJSONObjectForUSer(mContext, getUserProfileJsonObject());

        initDataByPost(mUserProfileUrl, userProfileJsonObject);
    }

    /**
     * Builds {"uid": stored uid}; a JSONException is only printed, and the object is returned as
     * built so far.
     */
    private JSONObject getUserProfileJsonObject() {
        JSONObject request = new JSONObject();
        try {
            request.put("uid", UserUtil.getUserUid(getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Shared navigation helper: starts the target with the forward slide animation and keeps this
     * activity on the stack.
     */
    private void gotoActivity(Context fromActivityContext, Class<?> toActivityClass) {
        Intent intent = new Intent(fromActivityContext, toActivityClass);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the next MainActivity or LoginActivity run the version check
        // again.
        AppUpdateUtil.isShowedDialog = false;
    }
}
