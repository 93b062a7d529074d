/*
 * Collects free-text user feedback and posts it to a server, then reports the outcome with a
 * toast. The base class is handed the layout through setContentView, binds views through findViews
 * and wires clicks through setListensers. A tap on commit runs sendFeedBack, which checks the
 * input, builds the JSON body and hands it to initDataByPost. The reply comes back through
 * initDataOnSucess. The title back button, the hardware back key and a successful send all close
 * the screen with the same slide animation.
 */
package com.bridania.uu.fitness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;
import com.bridania.uu.fitness.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity of suggestion back.
 */
public class SuggestionBackActivity extends BaseActivity implements
		View.OnClickListener {

	// ===========================================================
	// Fields
	// ===========================================================
	// view
	private Button btn_suggestion_back_title_back;
	private Button btn_suggestion_back_commit;
	private EditText et_suggestion_back_input;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Nothing else is set up here; the layout, views and listeners all come from the
		// overridden base-class hooks below.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_suggestion_back_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_suggestion_back_commit:
			sendFeedBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initDataOnSucess(String result, String url) {
		// The url argument is not checked because sendFeedBack makes the only request this class
		// sends. On failure the screen stays open, so the typed text is kept for another try.
		if (GsonUtil.isSuccess(result)) {
			Toast.makeText(mContext,
					getString(R.string.suggestion_back_success),
					Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		} else {
			Toast.makeText(mContext,
					getString(R.string.suggestion_back_no_success),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * UserFeedback.
	 */
	private void sendFeedBack() {
		final String txt = et_suggestion_back_input.getText().toString();
		// Empty input stops here with a toast, so no request is ever sent without text.
		if (TextUtils.isEmpty(txt)) {
			Toast.makeText(mContext,
					getString(R.string.suggestion_back_txt_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String feedBackUrl = "http://203.0.113.10:80/index.php?r=api/user/feedback";
		JSONObject feedBackJsonObject = getFeedBackJsonObject(txt);
		// The bare {"txt": ...} object is wrapped by GsonUtil before posting; the wrapped object,
		// not the bare one, is what goes out.
		JSONObject jsonObject = GsonUtil.getJSONObjectForUSer(
				getApplicationContext(), feedBackJsonObject);
		initDataByPost(feedBackUrl, jsonObject);
	}

	private JSONObject getFeedBackJsonObject(String txt) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("txt", txt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_suggestion_back;
	}

	@Override
	protected void findViews() {
		btn_suggestion_back_title_back = (Button) findViewById(R.id.btn_suggestion_back_title_back);
		btn_suggestion_back_commit = (Button) findViewById(R.id.btn_suggestion_back_commit);
		et_suggestion_back_input = (EditText) findViewById(R.id.et_suggestion_back_input);
	}

	@Override
	protected void setListensers() {
		btn_suggestion_back_title_back.setOnClickListener(this);
		btn_suggestion_back_commit.setOnClickListener(this);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			// Returning true consumes the back key, so the default back handling does not also
			// finish the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
