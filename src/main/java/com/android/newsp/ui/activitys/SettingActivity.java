/*
 * Settings screen that binds its views in onCreate, points their clicks at onClick, then restores
 * each checkbox from PreferencesData and starts a background task that measures the cache folder
 * for the size label. Later clicks either save one checkbox state, open another activity, start
 * the update check or open the social user center. Clearing the cache goes through a confirmation
 * dialog whose OK button starts DeleteCacheTask, which empties the image loader's disc cache and
 * resets the size label to zero.
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.utils.ActivityUtils;
import com.android.newsp.utils.Constant;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.NewSpActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;

/**
 * Settings screen. Every clickable view but the up button routes to the single onClick switch by view id, and each
 * checkbox writes its state to PreferencesData as soon as it is clicked.
 */
public class SettingActivity extends NewSpActivity implements View.OnClickListener {
	private static final String TAG = "SettingActivity";
	private Button mUpdateBut, mManagerBut, mCleanBut;
	private View loginBeforeView;
	private CheckBox mShowImageBox, mPushNotificationBox, mNightModeBox,
			mAlwaysLightBox, mTurningPageBox;
	/**
	 * mCacheSize is written by the measuring task in netManagerSetting and again by
	 * DeleteCacheTask after a clear; both writes happen on the main thread in onPostExecute.
	 */
	private TextView mCurrentVersionNameTev, mCacheSize;
	private RelativeLayout mUpdateVersionLayout;
	private View mAccountManagerView, mFeedback, mAbout, mTougao;
	private NewSpActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		loginBeforeView = findViewById(R.id.user_manager_login_before);
		mUpdateBut = (Button) findViewById(R.id.user_manager_update_user_but);
		mShowImageBox = (CheckBox) findViewById(R.id.netmanager_checkbox_showimage);
		mManagerBut = (Button) findViewById(R.id.net_manager_btn_manager);
		mCacheSize = (TextView) findViewById(R.id.net_manager_cacche_size);
		mCleanBut = (Button) findViewById(R.id.net_manager_clean_cache);

		mPushNotificationBox = (CheckBox) findViewById(R.id.commonsetting_checkbox_notifiaction);
		mNightModeBox = (CheckBox) findViewById(R.id.commonsetting_checkbox_nightmode);
		mAlwaysLightBox = (CheckBox) findViewById(R.id.commonsetting_checkbox_alwayslight);
		mTurningPageBox = (CheckBox) findViewById(R.id.commonsetting_checkbox_turningpage);
		mUpdateVersionLayout = (RelativeLayout) findViewById(R.id.common_setting_updateVersion);
		mCurrentVersionNameTev = (TextView) findViewById(R.id.version_name_tev);

		mAccountManagerView = findViewById(R.id.setting_app_account);
		mFeedback = findViewById(R.id.setting_feedback);
		mAbout = findViewById(R.id.setting_about);
		mTougao = findViewById(R.id.setting_tougao);
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mActionBar.showTitle(getString(R.string.actionbar_setting));
		mActionBar
				.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {

					@Override
					public void onUpButtonClick() {
						finish();
					}
				});
		// onClick tells these views apart only by getId, so a view registered here needs a
		// matching case there to do anything.
		loginBeforeView.setOnClickListener(this);
		mUpdateBut.setOnClickListener(this);
		mManagerBut.setOnClickListener(this);
		mCleanBut.setOnClickListener(this);
		mShowImageBox.setOnClickListener(this);
		mPushNotificationBox.setOnClickListener(this);
		mNightModeBox.setOnClickListener(this);
		mAlwaysLightBox.setOnClickListener(this);
		mTurningPageBox.setOnClickListener(this);
		mUpdateVersionLayout.setOnClickListener(this);
		mAccountManagerView.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mTougao.setOnClickListener(this);

		// These run after the listeners are attached, which is harmless because setChecked does
		// not fire an OnClickListener; restoring saved states therefore never writes them back to
		// PreferencesData.
		netManagerSetting();
		commonSetting();

	}

	private void netManagerSetting() {
		// 是否开启无图模式
		mShowImageBox.setChecked(PreferencesData.getOpenNoImageMode(this));
		// The folder walk in getCacheSize runs on a worker thread so a large cache can't stall the
		// UI; the label is set in onPostExecute, which runs on the main thread.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				return getCacheSize();
			}

			@Override
			protected void onPostExecute(String result) {
				// If measuring failed, getCacheSize returned "0" and the label reads "   (0)", the
				// same text DeleteCacheTask writes after a clear.
				mCacheSize.setText("   (" + result + ")");
			}

		}.execute();
	}

	private void commonSetting() {
		// 推送通知
		mPushNotificationBox.setChecked(PreferencesData
				.getIsPushNotification(this));
		// 夜间模式
		mNightModeBox.setChecked(PreferencesData.getIsNightMode(this));
		// 保持屏幕长亮
		mAlwaysLightBox.setChecked(PreferencesData.getIsAlwaysLight(this));
		// 滑动翻页
		mTurningPageBox.setChecked(PreferencesData.getIsPageTurning(this));

		mCurrentVersionNameTev.setText(getString(R.string.setting_check_version) + Utils.getCurrentVersion(this) + ")");
	}

	/**
	 * Measures the folder at Constant.CACHEPATH with Utils.getFolderSize and formats the byte
	 * count with Utils.formattFileSize; it is called only from the background task in
	 * netManagerSetting, never on the main thread.
	 */
	private String getCacheSize() {
		File file = new File(Constant.CACHEPATH);
		// Any exception from measuring or formatting is logged and swallowed, so the caller gets
		// this "0" instead of a failure.
		String size = "0";
		try {
			size = Utils.formattFileSize(Utils.getFolderSize(file));
			Log.d(TAG, size);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		return size;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_manager_login_before:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			break;

		case R.id.user_manager_logined:
			Intent userIntent = new Intent(this, UserActivity.class);
			startActivity(userIntent);
			break;
		case R.id.setting_app_account:
			// Obtains the social service by its descriptor and opens its user center with this
			// activity and a fixed request code.
			UMSocialService socialService = UMServiceFactory.getUMSocialService(
					"com.umeng.share", RequestType.SOCIAL);
			socialService.openUserCenter(this, 0x10);
			break;
		case R.id.net_manager_clean_cache:
			// Deleting is only reached through the dialog's OK callback; cancel does nothing, so
			// the cache and the size label stay untouched.
			final HandyDialog deleteCacheDialog = new HandyDialog(this);
			deleteCacheDialog.setContent(getString(R.string.setting_text_1));
			deleteCacheDialog
					.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {

						// A new DeleteCacheTask is built on each confirmation because an AsyncTask
						// instance can be executed only once.
						@Override
						public void onOkButtonClick() {
							// 确认清除缓存
							new DeleteCacheTask().execute();

						}

						@Override
						public void onCancelButtonClick() {
						}
					});
			break;

		case R.id.netmanager_checkbox_showimage:
			// A CheckBox toggles itself before its click listener runs, so isChecked already holds
			// the new state and can be saved as is; the same holds for the four checkbox cases
			// below.
			PreferencesData.setOpenNoImageMode(this,
					mShowImageBox.isChecked());
			break;
		case R.id.commonsetting_checkbox_notifiaction:
			PreferencesData.setIsPushNotification(this,
					mPushNotificationBox.isChecked());
			break;
		case R.id.commonsetting_checkbox_nightmode:
			PreferencesData.setIsNightMode(this, mNightModeBox.isChecked());
			break;
		case R.id.commonsetting_checkbox_alwayslight:
			PreferencesData.setIsAlwaysLight(this, mAlwaysLightBox.isChecked());
			break;
		case R.id.commonsetting_checkbox_turningpage:
			PreferencesData.setIsPageTurning(this, mTurningPageBox.isChecked());
			break;
		case R.id.setting_feedback:
			Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.common_setting_updateVersion:
			ActivityUtils.setupUpdate(this, true);
			break;
		case R.id.setting_about:
			Intent aboutintent = new Intent(this, AboutActivity.class);
			startActivity(aboutintent);
			break;
		case R.id.setting_tougao:
			Intent tougaoIntent = new Intent(this, TougaoActivity.class);
			startActivity(tougaoIntent);
			break;
		}
	}

	/**
	 * Clears the image loader's disc cache off the main thread, with a progress dialog shown from
	 * onPreExecute until onPostExecute.
	 */
	private class DeleteCacheTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Each task instance runs once, so for the instance created on confirmation the dialog
			// is built here before it is shown.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(SettingActivity.this);
				progressDialog.setMessage(getString(R.string.setting_text_2));
			}
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ImageLoader.getInstance().getDiscCache().clear();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.cancel();
			// The label is set to zero directly rather than by measuring the folder again.
			mCacheSize.setText("   (0)");
			Toast.makeText(SettingActivity.this, getString(R.string.setting_text_3), 200).show();
		}

	}
}
