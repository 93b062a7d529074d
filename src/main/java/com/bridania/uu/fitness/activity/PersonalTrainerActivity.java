/*
 * Shows one training plan as an expandable list and drives a session timer over it. onCreate reads
 * the plan from the Intent and posts it to the train-detail API, then starts a once-per-second
 * handler loop. The response fills the list through PersonalTrainerAdapter, which shares the timer
 * view and the handler and can post MSG_NEXT_OVER to end the session. The play button toggles
 * rootPlay and rootPause, which set mIsRootPlaying, so the loop counts seconds only while playing.
 * Finishing goes through a confirmation dialog to ShareActivity with the elapsed seconds.
 */
package com.bridania.uu.fitness.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.PersonalTrainerAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.PersonalTrainer;
import com.bridania.uu.fitness.bean.PersonalTrainerBean;
import com.bridania.uu.fitness.bean.RecommendGuideBean;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.WeakHandler;
import com.bridania.uu.fitness.view.FloatingActionButton;
import com.bridania.uu.fitness.view.TasksCompletedView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalTrainerActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_personal_trainer_title_back, btn_personal_trainer_root_play;
    private TextView tv_personal_trainer_title_name;
    private String mTrainDetailUrl;
    private ExpandableListView exlv_personal_trainer = null;
    private PersonalTrainerAdapter mPersonalTrainerAdapter = null;

    private RecommendGuideBean.RecommendGuide
            mRecommendGuide;
    /**
     * The value is passed to setRequestedOrientation.
     */
    public static final int PORT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT; //竖屏
    public static final int LAND = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    private String mTrainType;
    private TasksCompletedView tcv_personal_trainer_root_time;
    private ObjectAnimator mObjectAnimatorRootTime, mObjectAnimatorRootPlay;
    /**
     * True from showRootTime until hideRootTime; rootPlay does nothing while it is false.
     */
    private boolean mRootTimeIsShow = false;
    public static final int MSG_NEXT_OVER = 1;
    public static final int MSG_ROOTTIME_LOOP = 2;
    /**
     * Read by rootPlaying on each tick to decide whether a second is counted.
     */
    private boolean mIsRootPlaying = false;
    private ImageView iv_personal_trainer_dynamic_line;
    /**
     * Only one listener is held; setMyActivityListener replaces any earlier one.
     */
    private PersonalTrainerActivityListener personalTrainerActivityListener;
    public interface PersonalTrainerActivityListener{
        void onRootPlay();
        void onRootPause();
        void onActivityStop();
    }

    private ArrayList<PersonalTrainerBean> personalTrainerBeans;
    /**
     * Elapsed play time in seconds, one per handler tick while playing, sent on to ShareActivity.
     */
    private long mRootPlayTime;
    private TextView tv_personal_trainer_title_finish;
    private FloatingActionButton fab_scroll_video;
    private ImageView iv_personal_trainer_mask;
    private RelativeLayout rl_personal_trainer_title,rl_personal_trainer;
    private ImageView iv_personal_trainer_logo;

    /**
     * Both message kinds run on the main thread; MSG_NEXT_OVER is posted by whatever holds this
     * handler, and the adapter receives it in fillData.
     */
    private WeakHandler mWeakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT_OVER:
                    // Hiding first clears mRootTimeIsShow, so pressing Cancel in the dialog calls
                    // rootPlay, which then does nothing and the session stays paused.
                    hideRootTime();
                    showFinishDialog();
                    break;
                case MSG_ROOTTIME_LOOP:
                    rootPlaying();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTrain();
        initData();
        // A single message starts the loop; rootPlaying reposts it every time, so it runs for the
        // life of the activity whether or not the timer is playing.
        startLoopRootTime();
    }

    private void startLoopRootTime() {
        mWeakHandler.sendEmptyMessage(MSG_ROOTTIME_LOOP);
    }

    /**
     * Reads tv_personal_trainer_title_name, so that view must already be looked up by findViews
     * before onCreate calls this.
     */
    private void getTrain() {
        mRecommendGuide = (RecommendGuideBean.RecommendGuide) getIntent().getSerializableExtra("train_key");
        mTrainType = getIntent().getStringExtra("train_type");
        // The guide's name is shown, and mRecommendGuide is read here, only when a train type was
        // passed.
        if (TextUtils.isEmpty(mTrainType)) {
            tv_personal_trainer_title_name.setVisibility(View.GONE);
        } else {
            tv_personal_trainer_title_name.setVisibility(View.VISIBLE);
            tv_personal_trainer_title_name.setText(mRecommendGuide.name);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_personal_trainer;
    }

    @Override
    protected void findViews() {
        btn_personal_trainer_title_back = (Button) findViewById(R.id.btn_personal_trainer_title_back);
        tv_personal_trainer_title_name = (TextView) findViewById(R.id.tv_personal_trainer_title_name);
        tv_personal_trainer_title_finish = (TextView) findViewById(R.id.tv_personal_trainer_title_finish);
        iv_personal_trainer_dynamic_line = (ImageView) findViewById(R.id.iv_personal_trainer_dynamic_line);
        exlv_personal_trainer = (ExpandableListView) findViewById(R.id.exlv_personal_trainer);
        // A header view shifts flat list positions by one, which the scroll listener adds back
        // through getHeaderViewsCount.
        exlv_personal_trainer.addHeaderView(LayoutInflater.from(mContext).inflate(R.layout.adapter_personal_trainer_head,null));
        btn_personal_trainer_root_play = (Button) findViewById(R.id.btn_personal_trainer_root_play);
        tcv_personal_trainer_root_time = (TasksCompletedView) findViewById(R.id.tcv_personal_trainer_root_time);
        rl_personal_trainer_title = (RelativeLayout) findViewById(R.id.rl_personal_trainer_title);
        rl_personal_trainer = (RelativeLayout) findViewById(R.id.rl_personal_trainer);
        fab_scroll_video = (FloatingActionButton) findViewById(R.id.fab_scroll_video);
        iv_personal_trainer_mask = (ImageView) findViewById(R.id.iv_personal_trainer_mask);
        iv_personal_trainer_logo = (ImageView) findViewById(R.id.iv_personal_trainer_logo);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (personalTrainerActivityListener != null) {
            // Lets the listener react to the activity leaving the screen, separately from an
            // ordinary pause.
            personalTrainerActivityListener.onActivityStop();
        }
    }

    @Override
    protected void setListensers() {
        btn_personal_trainer_title_back.setOnClickListener(this);
        btn_personal_trainer_root_play.setOnClickListener(this);
        tv_personal_trainer_title_finish.setOnClickListener(this);
        fab_scroll_video.setOnClickListener(this);
        exlv_personal_trainer.setOnScrollListener(new MyOnScrollListener());
    }

    private void initData() {
        mTrainDetailUrl = "http://203.0.113.10:80/index.php?r=api/train/train_detail";
        initDataByPost(mTrainDetailUrl, GsonUtil.getJSONObjectForUSer(getApplicationContext(), getTrainJsonObject()));
    }

    /**
     * The presence of a train type picks the field: with a type the guide's id is sent, without
     * one its train_id. A JSONException is only printed, and the request may then be sent without
     * an id.
     */
    private JSONObject getTrainJsonObject() {
        JSONObject request = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mTrainType)) {
                request.put("id", mRecommendGuide.id);
            } else {
                request.put("id", mRecommendGuide.train_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    protected void initDataOnSucess(String result, String url) {
        fillData(result);
    }

    /**
     * The sport numbering is computed before the finish item is appended, so mSportPositionList
     * has one entry fewer than personalTrainerBeans. The adapter receives both lists.
     */
    private void fillData(String result) {
        PersonalTrainer personalTrainer = GsonUtil.json2bean(result, PersonalTrainer.class);
        PersonalTrainer.Response response = personalTrainer.getResponse();
        personalTrainerBeans = response.lists;
        ArrayList<Integer> mSportPositionList = getSportPositionList(personalTrainerBeans);
        addFinishStopBean(personalTrainerBeans);
        mPersonalTrainerAdapter = new PersonalTrainerAdapter(PersonalTrainerActivity.this, exlv_personal_trainer
                , tcv_personal_trainer_root_time, mWeakHandler, personalTrainerBeans,mSportPositionList);
        exlv_personal_trainer.setAdapter(mPersonalTrainerAdapter);
    }

    /**
     * 计算运动动作的序号,非运动条目为-1
     */
    private ArrayList<Integer> getSportPositionList(ArrayList<PersonalTrainerBean> personalTrainerBeans) {
        // Example: types 0,1,1,0,1 give -1,1,2,-1,3, so each type "1" item gets a running number
        // from 1 and every other item gets -1.
        ArrayList<Integer> mSportPositionList = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < personalTrainerBeans.size(); i++) {
            String type = personalTrainerBeans.get(i).getType();
            if("1".equals(type)){
                position ++;
                mSportPositionList.add(position);
            }else{
                mSportPositionList.add(-1);
            }
        }
        return mSportPositionList;
    }

    /**
     * 在bean后边加一个结束条目
     */
    private void addFinishStopBean(ArrayList<PersonalTrainerBean> personalTrainerBeans) {
        // The appended item has type "2", a time of 1 and the title "完成", and always sits last in
        // the list.
        PersonalTrainerBean personalTrainerBean = new PersonalTrainerBean();
        personalTrainerBean.setTitle("完成");
        personalTrainerBean.setType("2");
        personalTrainerBean.setTime(1);
        personalTrainerBeans.add(personalTrainerBean);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_personal_trainer_title_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.tv_personal_trainer_title_finish:
                showFinishDialog();
                break;
            case R.id.btn_personal_trainer_root_play:
                onClickRootPlay();
                break;
            //点击滚动到当前动作条目
            case R.id.fab_scroll_video:
                // Subtracts one from the adapter's play group position, while the landscape branch
                // of onConfigurationChanged passes it unchanged.
                int scrollPosition = mPersonalTrainerAdapter.getPlayGroupPosition()-1;
                exlv_personal_trainer.setSelectedGroup(scrollPosition);
                break;
        }
    }

    /**
     * 显示结束提示框
     */
    private void showFinishDialog() {
        // Pausing first stops the second count while the dialog is up; Cancel resumes through
        // rootPlay and OK leaves for ShareActivity.
        rootPause();
        //显示一个确认是否完成训练的提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("训练已结束");
        builder.setMessage("确定要完成此此训练吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                rootPlay();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                gotoShareActivity();
            }
        });
        AlertDialog mFinishDialog = builder.create();
        // Touching outside does not dismiss the dialog, so the user has to choose Cancel or OK.
        mFinishDialog.setCanceledOnTouchOutside(false);
        mFinishDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape, Back only asks for portrait; the event is still consumed, so the
            // system never handles Back on its own.
            if(isPortraitScreen()){
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }else{
                setRequestedOrientation(PORT);
            }
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private void onClickRootPlay() {
        // Presses are ignored until fillData has built the adapter, that is, until the plan has
        // loaded.
        if (mPersonalTrainerAdapter != null) {
            // The first press slides the timer out and also starts play, because mIsRootPlaying is
            // still false at that point.
            if (!mRootTimeIsShow) {
                showRootTime();
            }
            if (mIsRootPlaying) {
                rootPause();
            } else {
                rootPlay();
            }
        }
    }
    /**
     * 显示root计时图标
     */
    private void showRootTime() {
        mRootTimeIsShow = true;
        // The button's current width and height are read, so this must run after layout; the timer
        // copies that size and takes half the width as its radius.
        int width = btn_personal_trainer_root_play.getWidth();
        int height = btn_personal_trainer_root_play.getHeight();
        ViewGroup.LayoutParams layoutParams = tcv_personal_trainer_root_time.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        tcv_personal_trainer_root_time.setLayoutParams(layoutParams);
        tcv_personal_trainer_root_time.setRadius(width / 2);
        tcv_personal_trainer_root_time.setVisibility(View.VISIBLE);
        //root时间view向左移动180
        mObjectAnimatorRootTime = ObjectAnimator.ofFloat(tcv_personal_trainer_root_time
            , "TranslationX", -180);
        mObjectAnimatorRootTime.setDuration(1000);
        mObjectAnimatorRootTime.start();
        //root播放图标向右移动180
        mObjectAnimatorRootPlay = ObjectAnimator.ofFloat(btn_personal_trainer_root_play
                , "TranslationX", 180);
        mObjectAnimatorRootPlay.setDuration(1000);
        mObjectAnimatorRootPlay.start();
    }

    /**
     * Reverses the animators that showRootTime created, so it must only run after the timer has
     * been shown once.
     */
    private void hideRootTime() {
        mRootTimeIsShow = false;
        mObjectAnimatorRootTime.reverse();
        // 动画结束后隐藏root计时view
        mObjectAnimatorRootTime.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Resets the adapter's first-in flag, which makes the scroll listener stop showing
                // the floating button.
                mPersonalTrainerAdapter.resetFirstIn();
                tcv_personal_trainer_root_time.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mObjectAnimatorRootPlay.reverse();
    }

    private void gotoShareActivity() {
        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("train_key", mRecommendGuide);
        intent.putExtra("train_type", mTrainType);
        intent.putExtra("train_play_time_key", mRootPlayTime);
        // The action value comes from the adapter, so this runs only after data has loaded; this
        // activity then finishes so Back skips it.
        intent.putExtra("train_action_key", mPersonalTrainerAdapter.getAction());
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        finish();
    }

    /**
     * 播放root计时和动画
     */
    private void rootPlay() {
        // Has no effect until showRootTime has run, which keeps the session from resuming after
        // the timer has been hidden.
        if(mRootTimeIsShow){
            mIsRootPlaying = true;
            btn_personal_trainer_title_back.setBackground(mContext.getResources().getDrawable(R.drawable.title_exit_selector));
            btn_personal_trainer_root_play.setBackgroundResource(R.drawable.personal_trainer_root_stop);
            iv_personal_trainer_dynamic_line.setImageResource(R.drawable.progress_bar_color);
            iv_personal_trainer_dynamic_line.setScaleType(ImageView.ScaleType.FIT_XY);
            Drawable drawable = iv_personal_trainer_dynamic_line.getDrawable();
            // The drawable is started only if the resource loads as an AnimationDrawable; any
            // other drawable is shown without being animated.
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable) drawable;
                ad.start();
            }
            if (personalTrainerActivityListener != null) {
                personalTrainerActivityListener.onRootPlay();
            }
        }

    }

    /**
     * root停止和动画
     */
    private void rootPause() {
        // Runs even when the timer was never shown, so showFinishDialog can call it at any time.
        mIsRootPlaying = false;
        btn_personal_trainer_root_play.setBackgroundResource(R.drawable.personal_trainer_root_playing);
        // The running animation is stopped before the grey image replaces it, because the lookup
        // uses the drawable that is still set.
        Drawable drawable = iv_personal_trainer_dynamic_line.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            ad.stop();
        }
        iv_personal_trainer_dynamic_line.setImageResource(R.drawable.progress_bar_grey);
        iv_personal_trainer_dynamic_line.setScaleType(ImageView.ScaleType.FIT_XY);
        if (personalTrainerActivityListener != null) {
            personalTrainerActivityListener.onRootPause();
        }
    }

    public void setMyActivityListener(PersonalTrainerActivityListener personalTrainerActivityListener) {
        this.personalTrainerActivityListener = personalTrainerActivityListener;
    }

    public boolean isRootPlaying() {
        return mIsRootPlaying;
    }

    /**
     * Called by the handler about once a second; the time is counted only while playing, but the
     * next tick is always scheduled.
     */
    public void rootPlaying( ) {
        if (mIsRootPlaying) {
            mRootPlayTime = mRootPlayTime + 1;
        }
        mWeakHandler.sendEmptyMessageDelayed(MSG_ROOTTIME_LOOP, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait brings back the title bar, the header layout, the mask and the logo, and lets
        // the list be touched again.
        if(isPortraitScreen()){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rl_personal_trainer_title.setVisibility(View.VISIBLE);
            rl_personal_trainer.setVisibility(View.VISIBLE);
            iv_personal_trainer_mask.setVisibility(View.VISIBLE);
            iv_personal_trainer_logo.setVisibility(View.VISIBLE);
            exlv_personal_trainer.setEnabled(true);
        }else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rl_personal_trainer_title.setVisibility(View.GONE);
            rl_personal_trainer.setVisibility(View.GONE);
            iv_personal_trainer_mask.setVisibility(View.GONE);
            iv_personal_trainer_logo.setVisibility(View.GONE);
            // The work is posted so it runs after the rotated layout pass. It selects the group
            // being played and then disables the list, so landscape stays on that step.
            exlv_personal_trainer.post(new Runnable() {
                @Override
                public void run() {
                    // 横屏时禁止ExpandableListView滑动
                    exlv_personal_trainer.requestFocusFromTouch();
                    // The steps may not have arrived yet, and with them the adapter.
                    if (mPersonalTrainerAdapter != null) {
                        exlv_personal_trainer.setSelectedGroup(mPersonalTrainerAdapter.getPlayGroupPosition());
                    }
                    exlv_personal_trainer.setEnabled(false);
                }
            });
        }
    }

    /** 当前是否为竖屏 */
    public boolean isPortraitScreen(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mPersonalTrainerAdapter != null) {
                // The button is skipped until the adapter clears its first-in flag and while it is
                // animating, which stops show and hide from restarting each other.
                if(!mPersonalTrainerAdapter.isFirstIn()){//第一次进入不显示
                    if(!fab_scroll_video.isAniming()){
                        int lastVisiblePosition = exlv_personal_trainer.getLastVisiblePosition();
                        // The header count is added so the group index compares with the flat
                        // positions given by firstVisibleItem and getLastVisiblePosition; for
                        // example, play group 3 with one header is checked at position 4.
                        int playGroupPosition = mPersonalTrainerAdapter.getPlayGroupPosition() + exlv_personal_trainer.getHeaderViewsCount();
                        if (firstVisibleItem <= playGroupPosition && lastVisiblePosition >= playGroupPosition) {
                            fab_scroll_video.hide();
                          } else {
                            // When the playing item is off screen, the button takes that item's
                            // title, so tapping it shows where the scroll will go.
                            PersonalTrainerBean personalTrainerBean = personalTrainerBeans.get(mPersonalTrainerAdapter.getPlayGroupPosition());
                            String title = personalTrainerBean.getTitle();
                            fab_scroll_video.setText(title);
                            fab_scroll_video.show();
                        }
                    }
                }
            }
        }
    }
}
