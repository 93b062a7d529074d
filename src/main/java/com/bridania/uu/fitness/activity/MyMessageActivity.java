/*
 * Shows the user's message list with pull-to-refresh and paging. Each request posts count, flag
 * and last_id, built from one accumulated list, and the response is merged back into that same
 * list, which backs the adapter. A pull-down request is keyed by the first entry's id and its
 * items are prepended. Reaching the bottom sends a request keyed by the last entry's id and
 * appends the items, but only when a full page is already held and the server reported more.
 * mCurrentFlag must be set before initMyMsgData is called, because both the request body and the
 * merge read it.
 */
package com.bridania.uu.fitness.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.adapter.MyMessageAdapter;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.bean.MyMessageListItem;
import com.bridania.uu.fitness.mylistview.MyListView;
import com.bridania.uu.fitness.mylistview.OnRefresh;
import com.bridania.uu.fitness.util.GsonUtil;
import com.bridania.uu.fitness.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
    private MyListView lv_my_message_list;
    // 如果数据加载完
    private boolean isRefreshDone;
    private View mFootRootView;
    private static final int REQUEST_COUNT = 10;
    private ArrayList<MyMessageListItem.Response.MyMessage> mMyMessageListItems;
    private ArrayList<MyMessageListItem.Response.MyMessage> mAllMyMessageListItems = new ArrayList<MyMessageListItem.Response.MyMessage>();
    private MyMessageAdapter mMyMessageAdapter;
    private String mMsgUrl;
    // 用于判断是否正在刷新数据，用来控制上拉/下拉，避免上拉/下拉重复数据
    private boolean isRefresh;
    private Button btn_my_message_title_back = null;
    /**
     * The server's "more" value from the last response; only 1 allows another bottom load.
     */
    private int mIsMoreData = 0;
    private static final int PULL_FLAG_NEW = 0;
    private static final int PULL_FLAG_UP = 1;
    private static final int PULL_FLAG_DOWN = 2;
    /**
     * Selects both the last_id rule in getMessageListJsonObject and how fillData merges the
     * response, so each caller sets it before requesting.
     */
    private int mCurrentFlag = PULL_FLAG_NEW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first request goes out with PULL_FLAG_NEW, since mCurrentFlag starts at that value.
        initMyMsgData();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_my_message;
    }

    @Override
    protected void findViews() {
        mFootRootView = View.inflate(mContext, R.layout.footer, null);
        lv_my_message_list = (MyListView) findViewById(R.id.lv_my_message_list);
        btn_my_message_title_back = (Button) findViewById(R.id.btn_my_message_title_back);
    }

    @Override
    protected void setListensers() {
        btn_my_message_title_back.setOnClickListener(this);
        lv_my_message_list.setOnRefresh(new MyOnRefresh());
        lv_my_message_list.setOnScrollListener(new MyOnScrollListener());
    }

    private void initMyMsgData() {

        mMsgUrl = "http://203.0.113.1:80/index.php?r=api/user/message_lists";
        initDataByPost(mMsgUrl, GsonUtil.getJSONObjectForUSer(mContext, getMessageListJsonObject()));
    }

    private class MyOnRefresh implements OnRefresh {

        @Override
        public void OnRefreshListen() {
            // A pull on an empty list falls back to a fresh load, because PULL_FLAG_DOWN would
            // read index 0 of an empty list.
            mCurrentFlag = mAllMyMessageListItems.isEmpty() ? PULL_FLAG_NEW : PULL_FLAG_DOWN;
            initMyMsgData();
        }
    }

    private class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            if (totalItemCount == 0) {
                return;
            }

            // True when the last visible row is the last row, e.g. firstVisibleItem 5 plus 5
            // visible rows equals 10 total.
            boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

            // 如果拉到底且不是正在刷新且数据没有加载完
            if (loadMore && !isRefresh && !isRefreshDone) {
                // With 10 items and more == 1 a new page is requested. With 7 items, or more == 0,
                // the list is treated as finished. The size check also ensures the list is not
                // empty before PULL_FLAG_UP reads its last element.
                if (mAllMyMessageListItems.size() >= REQUEST_COUNT && mIsMoreData == 1) {
                    // Set before sending so that repeated onScroll callbacks at the bottom do not
                    // start duplicate requests before fillData clears it.
                    isRefresh = true;
                    mCurrentFlag = PULL_FLAG_UP;
                    initMyMsgData();
                } else {
                    loadMoreComplete();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }
    }

    private JSONObject getMessageListJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", REQUEST_COUNT);
            jsonObject.put("flag", mCurrentFlag);
            switch (mCurrentFlag) {
                case PULL_FLAG_NEW:
                    // A last_id of 0 means no anchor, so a fresh load is not tied to any existing
                    // item.
                    jsonObject.put("last_id", 0);
                    break;
                case PULL_FLAG_UP:
                    // Relies on the caller's check that the list already holds at least
                    // REQUEST_COUNT items.
                    String lastId_Up = mAllMyMessageListItems.get(
                            mAllMyMessageListItems.size() - 1).getId();
                    jsonObject.put("last_id", lastId_Up);
                    break;
                case PULL_FLAG_DOWN:
                    String lastId_Down = mAllMyMessageListItems.get(0).getId();
                    jsonObject.put("last_id", lastId_Down);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void initDataOnSucess(String result, String url) {
        fillData(result);
    }

    private void fillData(String result) {
        // Any successful response re-enables bottom loading, including one that follows
        // loadMoreComplete.
        isRefreshDone = false;
        isRefresh = false;

        MyMessageListItem myMessageListItem = GsonUtil.json2bean(result,
                MyMessageListItem.class);
        // The response is used without a null check on the parsed bean or its response field.
        mIsMoreData = myMessageListItem.response.getMore();
        mMyMessageListItems = myMessageListItem.response.getLists();
        switch (mCurrentFlag) {
            case PULL_FLAG_NEW:
                // 加载更多消息
                mAllMyMessageListItems.addAll(mMyMessageListItems);
                break;
            case PULL_FLAG_UP:
                // 加载更多消息
                mAllMyMessageListItems.addAll(mMyMessageListItems);
                break;
            case PULL_FLAG_DOWN:
                // 刷新更多消息
                mAllMyMessageListItems.addAll(0, mMyMessageListItems);
                break;
            default:
                break;
        }

        // The first response binds the shared list to a new adapter and empty view. Later
        // responses hand over the same list, notify the adapter and end the pull-refresh state.
        if (mMyMessageAdapter == null) {
            mMyMessageAdapter = new MyMessageAdapter(mContext, mBitmapUtils,
                    mAllMyMessageListItems);
            lv_my_message_list.setAdapter(mMyMessageAdapter);
            lv_my_message_list.setEmptyView(findViewById(R.id.tv_my_message_empty));
        } else {
            // 通知数据适配器数据已改变
            mMyMessageAdapter.setData(mAllMyMessageListItems);
            mMyMessageAdapter.notifyDataSetChanged();
            lv_my_message_list.endRefresh();
        }
        // The footer only appears once a full page is held. The count check stops it from being
        // added twice.
        if (mAllMyMessageListItems.size() >= REQUEST_COUNT) {
            if (lv_my_message_list.getFooterViewsCount() == 0) {
                lv_my_message_list.addFooterView(mFootRootView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_my_message_title_back:
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key the same way as the title back button, with the same transition,
        // and returns true to consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_right_out);

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 通知listview刷新完成.
     */
    private void loadMoreComplete() {
        // Also clears isRefresh, so a later response or pull can proceed.
        isRefresh = false;
        isRefreshDone = true;
        if(lv_my_message_list.getFooterViewsCount() > 0) {
            lv_my_message_list.removeFooterView(mFootRootView);
        }
        // No toast is shown for an initial load, so a first page shorter than REQUEST_COUNT ends
        // quietly.
        if (mCurrentFlag != PULL_FLAG_NEW) {
            ToastUtil.showToast(mContext, "已全部加载完成", Toast.LENGTH_SHORT);
        }
    }
}
