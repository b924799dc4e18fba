/*
 * Shows the details of one record chosen by the "id" intent extra. onCreate binds the views, shows
 * the loading label with the main layout hidden, then calls requestData, which posts to
 * UserAction.ashx. A successful reply is parsed and handed to fillDataWithView, which copies the
 * fields of the DataList entries into the views. A failed request keeps the layout hidden and
 * turns the loading label into a network message.
 */
package com.android.newsp.ui.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.views.NewSpActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetailActivity extends NewSpActivity {

	private final static String TAG = "RecordDetailActivity";

	private View mMainLayout;
	private TextView mLoadingTev;
	private TextView mTitleTev;
	private TextView mStatusTev;
	private TextView mJifenTev;
	private TextView mPrizeDes1Tev;
	private TextView mPrizeDes2Tev;
	private TextView mContentTev;
	private TextView mContent2Tev;
	private ImageView mPic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);

		NewSpActionBar actionbar = (NewSpActionBar) findViewById(R.id.title_bar);
		actionbar.showTitle(getString(R.string.actionbar_record_detail));
		actionbar
				.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
					@Override
					public void onUpButtonClick() {
						finish();
					}
				});

		mMainLayout = findViewById(R.id.main_layout);
		mLoadingTev = (TextView) findViewById(R.id.loading_tev);
		mTitleTev = (TextView) findViewById(R.id.record_detail_title_tev);
		mStatusTev = (TextView) findViewById(R.id.record_detail_status_tev);
		mJifenTev = (TextView) findViewById(R.id.record_detail_jifen_tev);
		mPrizeDes1Tev = (TextView) findViewById(R.id.record_detail_prize_des_1_tev);
		mPrizeDes2Tev = (TextView) findViewById(R.id.record_detail_prize_des_2_tev);
		mContentTev = (TextView) findViewById(R.id.record_detail_content_tev);
		mPic = (ImageView) findViewById(R.id.record_detail_pic);
		mContent2Tev = (TextView) findViewById(R.id.record_detail_content2_tev);

		// Until a reply arrives only the loading label is visible, and only onSuccess reveals the
		// main layout.
		mLoadingTev.setVisibility(View.VISIBLE);
		mMainLayout.setVisibility(View.GONE);

		requestData();
	}

	private void requestData() {
		// A missing extra gives null here, and that null is passed unchanged to the request
		// builder.
		String recordId = getIntent().getStringExtra("id");

		Log.d(TAG, "id" + recordId);

		RequestParams params = RequestParamsHelper
				.requestRecordDetail(recordId);

		Log.d(TAG, "requestParams" + params.toString());

		HttpUtils.post("UserAction.ashx", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess" + content);

						// The views are swapped before parsing, so a null or unparsable body still
						// reveals the layout with its default content; an unparsable one also
						// shows the data exception toast.
						mLoadingTev.setVisibility(View.GONE);
						mMainLayout.setVisibility(View.VISIBLE);
						try {
							if (content != null) {
								JSONObject obj = new JSONObject(content);
								fillDataWithView(obj);
							}
						} catch (JSONException e) {
							Toast.makeText(RecordDetailActivity.this,
									getString(R.string.toast_data_exception),
									200).show();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						// On failure the main layout stays hidden, so the loading label, now
						// holding the network message, is all the user sees.
						Log.d(TAG, "onFailure-" + content);
						Toast.makeText(RecordDetailActivity.this,
								getString(R.string.toast_check_net),
								200).show();
						mLoadingTev.setText(getString(R.string.toast_check_net));
					}
				});

	}

	private void fillDataWithView(JSONObject obj) {
		// A reply without DataList, or with DataList set to JSON null, leaves every view at its
		// layout default. Each entry overwrites the same views, so with several entries only the
		// last one's values remain.
		if (!obj.isNull("DataList")) {
			JSONArray arr = obj.optJSONArray("DataList");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.optJSONObject(i);
				// The opt getters return an empty string or 0 for absent keys, so a missing field
				// blanks its text rather than throwing; an absent UAType reads as 0 and shows
				// record_ing.
				String title = item.optString("Title");
				String des = item.optString("Explain");
				int type = item.optInt("UAType");
				String content = item.optString("Content");
				String picpath = item.optString("OutImage");
				String content2 = item.optString("OutExpain");
				int xiaofei = item.optInt("Score");

				mTitleTev.setText(title);
				mPrizeDes1Tev.setText(des);
				mPrizeDes2Tev.setVisibility(View.GONE);
				mContentTev.setText(content);
				mContent2Tev.setText(content2);
				// Example: a Score of 300 shows record_xiaofei, then 300, then dialog_jifen,
				// joined with no spaces.
				mJifenTev.setText(getString(R.string.record_xiaofei) + xiaofei
						+ getString(R.string.dialog_jifen));

				ImageLoader loader = ImageLoader.getInstance();
				loader.displayImage(picpath, mPic);
				// UAType maps 0, 1 and -1 to three status strings; any other value leaves the
				// status label as it was.
				switch (type) {
				case 0:
					mStatusTev.setText(getString(R.string.record_ing));
					break;
				case 1:
					mStatusTev.setText(getString(R.string.record_sending));
					break;
				case -1:
					mStatusTev.setText(getString(R.string.record_over));
					break;
				}
			}
		}
	}

}
