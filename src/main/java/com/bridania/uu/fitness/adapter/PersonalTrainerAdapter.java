/*
 * Drives an expandable list of workout steps in which a bean whose type is "1" becomes a sport
 * group with one child page holding video and text, and any other bean becomes a rest group with
 * no child. Expanding a group collapses the others, resets the progress ring to that step's time,
 * stores its resource as the play URL and queues a play check. The check waits for the video
 * surface before starting the player. While the activity reports root playing, a handler loop
 * advances the ring once per 1000 ms; past the total it stops and collapses the item, then expands
 * the next group or tells the activity's handler MSG_NEXT_OVER after the last one. The play and
 * expand positions, mIsPlaying and mSurfaceCreated are shared by handler messages, list listeners,
 * surface callbacks and activity callbacks.
 */
package com.bridania.uu.fitness.adapter;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.activity.PersonalTrainerActivity;
import com.bridania.uu.fitness.bean.PersonalTrainerBean;
import com.bridania.uu.fitness.player.VideoPlayer;
import com.bridania.uu.fitness.util.WeakHandler;
import com.bridania.uu.fitness.view.TasksCompletedView;

import java.util.ArrayList;
import java.util.List;

public class PersonalTrainerAdapter extends BaseExpandableListAdapter {

    /**
     * getGroupType must return a value from 0 to getGroupTypeCount() - 1, so the two types are 0
     * and 1 and the count is 2.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int TYPE_SPORT = 0;
    private final int TYPE_REST = 1;

    /**
     * Message codes for mWeakHandler; the switch below maps each handled code to one private step,
     * and any other code reaches default and does nothing.
     */
    public static final int MSG_CHECK_PLAY = 1;
    public static final int MSG_START_PLAY = 2;
    public static final int MSG_PAUSE_PLAY = 3;
    public static final int MSG_CONTINUE_PLAY = 4;
    public static final int MSG_STOP_PLAY = 5;
    public static final int MSG_NEXT = 6;
    public static final int MSG_LOOP_CHECK_NEXT = 7;
    public static final int MSG_ITEM_LOOP = 11;

    private int mAction;

    /**
     * Set when getGroupView draws an expanded group, and by onRootPlay; gotoNext expands the group
     * after it, and the collapse listener releases the player only when the collapsed group
     * matches it.
     */
    private int mPlayGroupPosition = 0;
    /**
     * 当前的点击位置
     */
    private int mGroupClickPosition = 0;
    /**
     * 当前展开位置
     */
    private int mGroupExpandPosition = 0;

    /**
     * Group whose child view was last fully set up; getChildView skips setup when a recycled view
     * is bound to this same group again.
     */
    private int mLastPlayGroupPosition = 0;

    /**
     * True from construction or resetFirstIn until getGroupView draws an expanded group; while
     * true, onRootPlay expands group 0 instead of resuming the progress loop.
     */
    private boolean mIsFirstIn = false;
    /**
     * True only during the getChildView call that inflated the child view, so setup runs for that
     * view even when the group matches mLastPlayGroupPosition.
     */
    private boolean mIsFirstInChild = false;
    /**
     * Resource of the most recently expanded group, stored in onGroupExpand just before
     * startItemPlay and passed to VideoPlayer.start when MSG_START_PLAY runs.
     */
    private String mPlayUrl;
    /**
     * Set and cleared by MySurfaceCallBack; checkPlay keeps polling until it is true.
     */
    private boolean mSurfaceCreated;
    private MySurfaceCallBack mSurfaceCallBack = new MySurfaceCallBack();

    /**
     * True from startItemPlay until a stop, close or the collapse loop in onGroupExpand clears it;
     * checkPlay and checkgotoNext both read it.
     */
    private boolean mIsPlaying = false;

    /**
     * Progress is counted in ticks of the MSG_ITEM_LOOP loop, 1000 ms apart, against a total taken
     * from the expanded bean's time.
     */
    private int mItemTotalProgress;
    private int mItemCurrentProgress;

    /**
     * Routing each step through messages lets removeMessages cancel a pending play check or
     * progress tick before a new one is queued.
     */
    private WeakHandler mWeakHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_PLAY:
                    checkPlay();
                    break;
                case MSG_START_PLAY:
                    startPlay();
                    break;
                case MSG_STOP_PLAY:
                    stopPlay();
                    break;
                case MSG_LOOP_CHECK_NEXT:
                    checkgotoNext();
                    break;
                case MSG_NEXT:
                    gotoNext();
                    break;
                case MSG_ITEM_LOOP:
                    updataTasksCompletedView();
                    break;
                default:
                    break;
            }
            return false;
        }

    });
    /**
     * Ring view that shows the current item's tick progress.
     */
    private TasksCompletedView tcv_personal_trainer_root_time;
    private PersonalTrainerActivity personalTrainerActivity;
    /**
     * Holder of the most recently bound child view; onPlaying and the child's click and page
     * listeners read this field when they run.
     */
    private ViewChildHolder mViewChildHolder;
    private LayoutInflater mInflater;
    private ExpandableListView exlv_personal_trainer;
    private ArrayList<PersonalTrainerBean> mPersonalTrainerBeans;
    private VideoPlayer mVideoPlayer;
    /**
     * Indexed by group position; gives the step number shown on sport groups, so it must hold an
     * entry for each such position.
     */
    private ArrayList<Integer> mSportPositionList;
    /**
     * Activity handler that receives MSG_NEXT_OVER after the last group finishes.
     */
    private WeakHandler mActivityWeakHandler;

    public int getAction() {
        return mAction;
    }

    /**
     * Registers the expand, collapse and click listeners on the list and an activity listener, so
     * the adapter must exist before the user interacts with the list; mIsFirstIn starts true so
     * the first root play opens group 0.
     */
    public PersonalTrainerAdapter(PersonalTrainerActivity personalTrainerActivity, ExpandableListView exlv_personal_trainer, TasksCompletedView tcv_personal_trainer_root_time, WeakHandler weakHandler, ArrayList<PersonalTrainerBean> personalTrainerBeans, ArrayList<Integer> sportPositionList) {

        mIsFirstIn = true;

        this.personalTrainerActivity = personalTrainerActivity;
        this.tcv_personal_trainer_root_time = tcv_personal_trainer_root_time;

        mSportPositionList = sportPositionList;
        this.exlv_personal_trainer = exlv_personal_trainer;

        mInflater = LayoutInflater.from(personalTrainerActivity);
        mPersonalTrainerBeans = personalTrainerBeans;
        mVideoPlayer = new VideoPlayer(personalTrainerActivity);

        this.exlv_personal_trainer.setOnGroupExpandListener(new MyOnGroupExpandListener());
        this.exlv_personal_trainer.setOnGroupCollapseListener(new MyOnGroupCollapseListener());
        this.exlv_personal_trainer.setOnGroupClickListener(new MyOnGroupClickListener());

        this.personalTrainerActivity.setMyActivityListener(new MyActivityListener());

        this.mActivityWeakHandler = weakHandler;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * A sport group has exactly one child, the two-page pager; a rest group has none, so expanding
     * it shows nothing below the header.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int type = getGroupType(groupPosition);
        int numChildren = 0;
        switch (type) {
            case TYPE_SPORT:
                numChildren = 1;
                break;
            case TYPE_REST:
                numChildren = 0;
                break;
        }
        return numChildren;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return mPersonalTrainerBeans.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * "1".equals is null-safe, so a bean with a null or any other type is a rest group.
     */
    @Override
    public int getGroupType(int groupPosition) {
        return "1".equals(mPersonalTrainerBeans.get(groupPosition).getType()) ? TYPE_SPORT : TYPE_REST;
    }

    @Override
    public int getGroupTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Only sport groups have a child, so this builds the pager view; a fresh view inflates the
     * child item and its video and text pages, and the holder keeps views from all three layouts.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int type = getGroupType(groupPosition);
        if (convertView == null) {
            mViewChildHolder = new ViewChildHolder();
            switch (type) {
                case TYPE_SPORT:
                    mIsFirstInChild = true;
                    convertView = mInflater.inflate(R.layout.adapter_personal_trainer_child_item, null);
                    View mPersonalVideoRootView = mInflater.inflate(R.layout.adapter_personal_video, null);
                    View mPersonalTxtRootView = mInflater.inflate(R.layout.adapter_personal_txt, null);
                    mViewChildHolder.vp_personal_trainer = (ViewPager) convertView.findViewById(R.id.vp_personal_trainer);
                    mViewChildHolder.iv_personal_left_arrow = (ImageView) convertView.findViewById(R.id.iv_personal_left_arrow);
                    mViewChildHolder.iv_personal_right_arrow = (ImageView) convertView.findViewById(R.id.iv_personal_right_arrow);
                    mViewChildHolder.iv_personal_left_dot = (ImageView) convertView.findViewById(R.id.iv_personal_left_dot);
                    mViewChildHolder.iv_personal_right_dot = (ImageView) convertView.findViewById(R.id.iv_personal_right_dot);

                    mViewChildHolder.rl_personal_trainer_surface = (RelativeLayout) mPersonalVideoRootView.findViewById(R.id.rl_personal_trainer_surface);
                    mViewChildHolder.surface_personal_trainer = (SurfaceView) mPersonalVideoRootView.findViewById(R.id.surface_personal_trainer);
                    mViewChildHolder.iv_personal_trainer_preview = (ImageView) mPersonalVideoRootView.findViewById(R.id.iv_personal_trainer_preview);
                    mViewChildHolder.tv_personal_start_txt = (TextView) mPersonalTxtRootView.findViewById(R.id.tv_personal_start_txt);
                    mViewChildHolder.tv_personal_part_txt = (TextView) mPersonalTxtRootView.findViewById(R.id.tv_personal_part_txt);
                    mViewChildHolder.tv_personal_action_txt = (TextView) mPersonalTxtRootView.findViewById(R.id.tv_personal_action_txt);
                    List<View> mpageViews = new ArrayList<View>();
                    mpageViews.add(mPersonalVideoRootView);
                    mpageViews.add(mPersonalTxtRootView);
                    // Page index 0 is the video page and index 1 the text page; the arrows, dots
                    // and page listener below rely on this order.
                    PersonalVideoAdapter mPageAdapter = new PersonalVideoAdapter(mpageViews);
                    mViewChildHolder.vp_personal_trainer.setAdapter(mPageAdapter);
                    break;
            }
            convertView.setTag(mViewChildHolder);
        } else {
            mIsFirstInChild = false;
            mViewChildHolder = (ViewChildHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_SPORT:
                // Full setup runs only for a newly inflated view or a different group. The surface
                // callback is one object, which a holder keeps once however often it is added.
                if (mLastPlayGroupPosition != groupPosition || mIsFirstInChild) {
                    // The preview image stays visible until onPlaying reports a position above
                    // zero.
                    mViewChildHolder.iv_personal_trainer_preview.setVisibility(View.VISIBLE);
                    SurfaceHolder holder = mViewChildHolder.surface_personal_trainer.getHolder();
                    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    holder.setKeepScreenOn(true);
                    holder.addCallback(mSurfaceCallBack);
                    // The surface buffer follows the container's current width and height.
                    holder.setFixedSize(mViewChildHolder.rl_personal_trainer_surface.getWidth(), mViewChildHolder.rl_personal_trainer_surface.getHeight());
                    // Each setup installs a new player listener and binds the player to this
                    // child's surface, so the player draws on the most recently set-up child.
                    mVideoPlayer.setVideoPlayerListener(new MyVideoPlayerListener());
                    mVideoPlayer.setDisplay(mViewChildHolder.surface_personal_trainer.getHolder());
                    // 初始化数据
                    PersonalTrainerBean.Point point = mPersonalTrainerBeans.get(groupPosition).getPoint();
                    mViewChildHolder.tv_personal_start_txt.setText(point.getStart());
                    mViewChildHolder.tv_personal_part_txt.setText(point.getPart());
                    mViewChildHolder.tv_personal_action_txt.setText(point.getAction());
                    // Resetting to page 0 with the left dot selected matches the rule in
                    // onPageSelected below.
                    mViewChildHolder.iv_personal_left_dot.setBackgroundResource(R.drawable.personal_pager_selector);
                    mViewChildHolder.iv_personal_right_dot.setBackgroundResource(R.drawable.personal_pager_normal);
                    mViewChildHolder.vp_personal_trainer.setCurrentItem(0);
                    // 添加监听事件
                    mViewChildHolder.rl_personal_trainer_surface.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (personalTrainerActivity.isPortraitScreen()) {
                                personalTrainerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            } else {
                                personalTrainerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            }
                        }
                    });
                    mViewChildHolder.iv_personal_left_arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewChildHolder.vp_personal_trainer.setCurrentItem(0);
                        }
                    });
                    mViewChildHolder.iv_personal_right_arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewChildHolder.vp_personal_trainer.setCurrentItem(1);
                        }
                    });
                    mViewChildHolder.vp_personal_trainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (position == 0) {
                                mViewChildHolder.iv_personal_left_dot.setBackgroundResource(R.drawable.personal_pager_selector);
                                mViewChildHolder.iv_personal_right_dot.setBackgroundResource(R.drawable.personal_pager_normal);
                            } else {
                                mViewChildHolder.iv_personal_left_dot.setBackgroundResource(R.drawable.personal_pager_normal);
                                mViewChildHolder.iv_personal_right_dot.setBackgroundResource(R.drawable.personal_pager_selector);
                            }
                        }
                    });
                    // Recording the group lets a later rebind of the same group with a recycled
                    // view skip this setup.
                    mLastPlayGroupPosition = groupPosition;
                }
                break;
            case TYPE_REST:
                break;
        }
        return convertView;
    }

    /**
     * Drawing an expanded group is what updates mPlayGroupPosition and clears mIsFirstIn, so the
     * play position follows the list's rendering.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (isExpanded) {
            mPlayGroupPosition = groupPosition;
            mIsFirstIn = false;
        }
        int type = getGroupType(groupPosition);
        ViewGroupHolder groupHolder;
        if (convertView == null) {
            groupHolder = new ViewGroupHolder();
            switch (type) {
                case TYPE_SPORT:
                    convertView = mInflater.inflate(R.layout.adapter_personal_trainer_sport_group_item, parent, false);
                    groupHolder.iv_personal_trainer_sport_point = (ImageView) convertView.findViewById(R.id.iv_personal_trainer_sport_point);
                    groupHolder.tv_personal_trainer_sport_step_number = (TextView) convertView.findViewById(R.id.tv_personal_trainer_sport_step_number);
                    groupHolder.tv_personal_trainer_sport_step_description = (TextView) convertView.findViewById(R.id.tv_personal_trainer_sport_step_description);
                    groupHolder.btn_personal_trainer_sport_step = (Button) convertView.findViewById(R.id.btn_personal_trainer_sport_step);
                    break;
                case TYPE_REST:
                    convertView = mInflater.inflate(R.layout.adapter_personal_trainer_rest_group_item, parent, false);
                    groupHolder.iv_personal_trainer_rest_point = (ImageView) convertView.findViewById(R.id.iv_personal_trainer_rest_point);
                    groupHolder.tv_personal_trainer_rest_step_description = (TextView) convertView.findViewById(R.id.tv_personal_trainer_rest_step_description);
                    break;
            }
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewGroupHolder) convertView.getTag();
        }
        PersonalTrainerBean personalTrainerBean = mPersonalTrainerBeans.get(groupPosition);
        String title = personalTrainerBean.getTitle();
        switch (type) {
            case TYPE_SPORT:
                // Concatenating with "" turns the Integer into text; passing it to setText
                // directly would unbox it to int and select the resource-id overload.
                groupHolder.tv_personal_trainer_sport_step_number.setText(mSportPositionList.get(groupPosition) + "");
                groupHolder.tv_personal_trainer_sport_step_description.setText(title);
                // Expanded sport groups show the play button, orange marks and 19 sp dark text;
                // collapsed ones hide the button and use grey marks and 16 sp grey text.
                if (exlv_personal_trainer.isGroupExpanded(groupPosition)) {
                    groupHolder.btn_personal_trainer_sport_step.setVisibility(View.VISIBLE);
                    groupHolder.iv_personal_trainer_sport_point.setBackgroundResource(R.drawable.personal_trainer_orange_point);
                    groupHolder.tv_personal_trainer_sport_step_number.setBackgroundResource(R.drawable.personal_trainer_orange_hexagon);
                    groupHolder.tv_personal_trainer_sport_step_number.setTextColor(personalTrainerActivity.getResources().getColor(R.color.title));
                    groupHolder.tv_personal_trainer_sport_step_description.setTextSize(19);
                    groupHolder.tv_personal_trainer_sport_step_description.setTextColor(personalTrainerActivity.getResources().getColor(R.color.uu_black));

                } else {
                    groupHolder.btn_personal_trainer_sport_step.setVisibility(View.GONE);
                    groupHolder.iv_personal_trainer_sport_point.setBackgroundResource(R.drawable.personal_trainer_grey_point);
                    groupHolder.tv_personal_trainer_sport_step_number.setBackgroundResource(R.drawable.personal_trainer_grey_hexagon);
                    groupHolder.tv_personal_trainer_sport_step_number.setTextColor(personalTrainerActivity.getResources().getColor(R.color.textview_grey));
                    groupHolder.tv_personal_trainer_sport_step_description.setTextSize(16);
                    groupHolder.tv_personal_trainer_sport_step_description.setTextColor(personalTrainerActivity.getResources().getColor(R.color.textview_grey));
                }
                // The button acts only in portrait; a tap sets the pause icon and starts the item
                // when idle, or sets the play icon, stops the item and collapses the group when
                // playing.
                groupHolder.btn_personal_trainer_sport_step.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (personalTrainerActivity.isPortraitScreen()) {
                            if (mIsPlaying) {
                                v.setBackgroundResource(R.drawable.personal_trainer_play_normal);
                                stopItemPlay();
                            } else {
                                v.setBackgroundResource(R.drawable.personal_trainer_pause_normal);
                                startItemPlay();
                            }
                        }
                    }
                });
                break;
            case TYPE_REST:
                // Rest groups switch between an orange mark with 19 sp blue text when expanded and
                // a grey mark with 16 sp grey text when collapsed.
                if (exlv_personal_trainer.isGroupExpanded(groupPosition)) {
                    groupHolder.iv_personal_trainer_rest_point.setBackgroundResource(R.drawable.personal_trainer_orange_point);
                    groupHolder.tv_personal_trainer_rest_step_description.setText(title);
                    groupHolder.tv_personal_trainer_rest_step_description.setTextColor(personalTrainerActivity.getResources().getColor(R.color.course_date_after_blue));
                    groupHolder.tv_personal_trainer_rest_step_description.setTextSize(19);
                } else {
                    groupHolder.iv_personal_trainer_rest_point.setBackgroundResource(R.drawable.personal_trainer_grey_point);
                    groupHolder.tv_personal_trainer_rest_step_description.setText(title);
                    groupHolder.tv_personal_trainer_rest_step_description.setTextColor(personalTrainerActivity.getResources().getColor(R.color.textview_grey));
                    groupHolder.tv_personal_trainer_rest_step_description.setTextSize(16);
                }
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * mIsPlaying is set before the check is queued, so checkgotoNext sees the item as playing.
     * A check still pending for an earlier start is dropped, so one check loop runs at a time.
     * mAction counts every start and is exposed through getAction.
     */
    private void startItemPlay() {
        mIsPlaying = true;
        mWeakHandler.removeMessages(MSG_CHECK_PLAY);
        mWeakHandler.sendEmptyMessage(MSG_CHECK_PLAY);
        mAction++;
    }

    /**
     * Collapsing through closeGroup fires the collapse listener for the play position as well.
     */
    private void stopItemPlay() {
        mIsPlaying = false;
        mWeakHandler.sendEmptyMessage(MSG_STOP_PLAY);
        closeGroup();
    }

    /**
     * Rest groups never start video. A sport group re-checks every 1000 ms until its surface
     * exists. The loop ends when the surface is created, the expanded group becomes a rest group
     * or the item stops playing.
     */
    private void checkPlay() {
        if (mIsPlaying && checkCanPlay()) {
            if (mSurfaceCreated) {
                mWeakHandler.sendEmptyMessage(MSG_START_PLAY);
            } else {
                mWeakHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAY, 1000);
            }
        }
    }

    /**
     * Plays whatever URL the latest expand stored.
     */
    private void startPlay() {
        mVideoPlayer.start(mPlayUrl);
    }

    /**
     * Release is the single stop path, queued on collapse, surface loss, player error, button stop
     * and activity stop.
     */
    private void stopPlay() {
        mVideoPlayer.release();
    }

    private void closeGroup() {
        mIsPlaying = false;
        exlv_personal_trainer.collapseGroup(mPlayGroupPosition);
    }

    /**
     * While the item is still marked playing this polls every 1000 ms; once it is not, it advances
     * at once. From updataTasksCompletedView, stopItemPlay has already cleared the flag, so the
     * call goes straight to gotoNext.
     */
    private void checkgotoNext() {
        if (mIsPlaying) {
            mWeakHandler.sendEmptyMessageDelayed(MSG_LOOP_CHECK_NEXT, 1000);
        } else {
            gotoNext();
        }
    }

    /**
     * Decides by the expanded position, not the play position; a rest group returns false, which
     * ends the checkPlay loop.
     */
    private boolean checkCanPlay() {
        boolean isSport = false;
        switch (getGroupType(mGroupExpandPosition)) {
            case TYPE_SPORT:
                isSport = true;
                break;
            case TYPE_REST:
                isSport = false;
                break;
        }
        return isSport;
    }

    /**
     * With 5 groups and play position 3, group 4 is expanded with animation, and the expand
     * listener starts it; at position 4 any pending MSG_NEXT_OVER is removed first so only one
     * reaches the activity.
     */
    private void gotoNext() {
        int groupCount = exlv_personal_trainer.getExpandableListAdapter().getGroupCount();
        if (mPlayGroupPosition < groupCount - 1) {
            exlv_personal_trainer.expandGroup(mPlayGroupPosition + 1, true);
        } else {
            mActivityWeakHandler.removeMessages(PersonalTrainerActivity.MSG_NEXT_OVER);
            mActivityWeakHandler.sendEmptyMessage(PersonalTrainerActivity.MSG_NEXT_OVER);
        }
    }

    /**
     * Views of one sport child; the video views come from the video page and the texts from the
     * text page, not from the child item itself.
     */
    public static class ViewChildHolder {
        public TextView tv_personal_action_txt;
        public TextView tv_personal_part_txt;
        public TextView tv_personal_start_txt;
        public ImageView iv_personal_trainer_preview;
        public SurfaceView surface_personal_trainer;
        public RelativeLayout rl_personal_trainer_surface;
        public ViewPager vp_personal_trainer;
        public ImageView iv_personal_left_arrow;
        public ImageView iv_personal_right_arrow;
        public ImageView iv_personal_left_dot;
        public ImageView iv_personal_right_dot;
    }

    /**
     * Fields of both group layouts; only those of the inflated type are set, and the rest stay
     * null.
     */
    public static class ViewGroupHolder {
        public ImageView iv_personal_trainer_sport_point;
        public ImageView iv_personal_trainer_rest_point;
        public TextView tv_personal_trainer_sport_step_number;
        public TextView tv_personal_trainer_sport_step_description;
        public TextView tv_personal_trainer_rest_step_description;
        public Button btn_personal_trainer_sport_step;
    }

    /**
     * 获得当前的展开位置
     *
     * @return 展开位置
     */
    public int getPlayGroupPosition() {
        return mPlayGroupPosition;
    }

    public boolean isFirstIn() {
        return mIsFirstIn;
    }

    /**
     * Makes the next onRootPlay expand group 0 again instead of resuming the loop.
     */
    public void resetFirstIn() {
        mIsFirstIn = true;
    }

    /**
     * Bridges activity events: stop releases the player, root play starts or resumes the progress
     * loop, and root pause halts it.
     */
    private class MyActivityListener implements PersonalTrainerActivity.PersonalTrainerActivityListener {

        @Override
        public void onActivityStop() {
            mWeakHandler.sendEmptyMessage(MSG_STOP_PLAY);
        }

        @Override
        public void onRootPlay() {
            // Expanding group 0 fires onGroupExpand, which resets the ring and starts the item.
            if (mIsFirstIn) {
                exlv_personal_trainer.expandGroup(0, true);
            } else {
                // The tick is sent without delay, so resuming advances progress by one
                // immediately. If the item is idle and the user last clicked a later group, that
                // group becomes the play position; with play 2 and click 5, play becomes 5 and
                // gotoNext continues from there.
                mWeakHandler.sendEmptyMessage(MSG_ITEM_LOOP);
                if (!mIsPlaying && mGroupClickPosition > mPlayGroupPosition) {
                    mPlayGroupPosition = mGroupClickPosition;
                }
            }
        }

        @Override
        public void onRootPause() {
            // Only pending ticks are removed; the current and total progress are kept, so the next
            // resume continues from the same count.
            pauseTasksCompletedView();
        }

    }

    private class MyOnGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning false leaves the default expand or collapse handling to the list.
            mGroupClickPosition = groupPosition;
            return false;
        }
    }

    private class MyOnGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

        @Override
        public void onGroupCollapse(int position) {
            if (mPlayGroupPosition == position) { // 关闭的时候，正在播放的是本条目，关闭播放器
                mWeakHandler.sendEmptyMessage(MSG_STOP_PLAY);
            }
        }
    }

    private class MyOnGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

        @Override
        public void onGroupExpand(int position) {
            // Record the expanded group first, because resetTasksCompletedView and
            // checkCanPlay below both read mGroupExpandPosition rather than the play
            // position.
            mGroupExpandPosition = position;
            int GroupCount = exlv_personal_trainer.getExpandableListAdapter().getGroupCount();
            // Collapses every other group and clears mIsPlaying each time; startItemPlay below
            // sets it true again.
            for (int i = 0; i < GroupCount; i++) {
                if (position != i) {
                    mIsPlaying = false;
                    exlv_personal_trainer.collapseGroup(i);
                }
            }
            // Pending ticks are removed before the reset so a tick queued for the previous item
            // cannot advance the new one.
            pauseTasksCompletedView();
            resetTasksCompletedView();
            // The loop restarts only while the activity reports root playing; otherwise the new
            // item waits at zero until onRootPlay.
            if (personalTrainerActivity.isRootPlaying()) {
                mWeakHandler.sendEmptyMessage(MSG_ITEM_LOOP);
            }
            mPlayUrl = mPersonalTrainerBeans.get(mGroupExpandPosition).getResource();
            startItemPlay();
        }
    }

    /**
     * One instance is added to every child surface, so mSurfaceCreated reflects the latest create
     * or destroy event among them.
     */
    private class MySurfaceCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            mSurfaceCreated = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            // Losing the surface releases the player and collapses the play group, which clears
            // mIsPlaying and ends a pending checkPlay loop.
            mSurfaceCreated = false;
            mWeakHandler.sendEmptyMessage(MSG_STOP_PLAY);
            closeGroup();
        }

    }

    private class MyVideoPlayerListener implements VideoPlayer.VideoPlayerListener {

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onBufferStart() {
        }

        @Override
        public void onBuffering(int arg0) {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onError() {
            // A player error is handled like a stop: release, then collapse the play group.
            mWeakHandler.sendEmptyMessage(MSG_STOP_PLAY);
            closeGroup();
        }

        @Override
        public void onPlaying(int postion) {
            // Hides the preview in the most recently bound child once playback reports a position
            // above zero.
            if (mViewChildHolder.iv_personal_trainer_preview.isShown() && postion > 0) {
                mViewChildHolder.iv_personal_trainer_preview.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onVideoSizeChanged(int arg0, int arg1) {
        }
    }

    /**
     * 刷新TasksCompletedView
     */
    private void updataTasksCompletedView() {
        // With a total of 30, ticks 1 to 30 each set the ring and queue another tick 1000 ms
        // later; tick 31 stops the item and moves to the next group.
        mItemCurrentProgress++;
        if (mItemCurrentProgress <= mItemTotalProgress) {
            tcv_personal_trainer_root_time.setProgress(mItemCurrentProgress);
            mWeakHandler.sendEmptyMessageDelayed(MSG_ITEM_LOOP, 1000);
        } else {
            stopItemPlay();
            checkgotoNext();
        }
    }

    /**
     * 重置TasksCompletedView（每一个条目打开时）
     */
    private void resetTasksCompletedView() {
        // The expanded bean's time is converted with an int cast to become the tick total, and
        // progress restarts from 0 on both the counter and the ring.
        PersonalTrainerBean personalTrainerBean = mPersonalTrainerBeans.get(mGroupExpandPosition);
        mItemTotalProgress = (int) personalTrainerBean.getTime();
        tcv_personal_trainer_root_time.setTotalProgress(mItemTotalProgress);
        mItemCurrentProgress = 0;
        tcv_personal_trainer_root_time.setProgress(mItemCurrentProgress);
    }

    /**
     * 暂停TasksCompletedView（每一个条目停止播放的时候）
     */
    private void pauseTasksCompletedView() {
        mWeakHandler.removeMessages(MSG_ITEM_LOOP);
    }

}
