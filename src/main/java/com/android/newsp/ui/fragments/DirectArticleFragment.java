/*
 * Shows one article, fetched by id, with a bottom menu for favorites, sharing, night mode, font
 * size and hiding the menu. Call order matters: onViewCreated finds the views, reads the stored
 * settings and applies them. onActivityCreated then attaches the shared click listener, sets up
 * the social share service, starts the fetch for the id given to newInstance, and marks the heart
 * button from the favorites table. The fetch callback keeps the first returned News in mNews and
 * builds image views and call buttons from it. Separate requests claim points through the jifen
 * button and request a call back through the generated buttons.
 */
package com.android.newsp.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.DbFavorite;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.model.Callback;
import com.android.newsp.data.model.News;
import com.android.newsp.data.model.datalist.Newses;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.activitys.ArticlesActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.ImageShowActivity;
import com.android.newsp.ui.activitys.InviteFriendActivity;
import com.android.newsp.ui.activitys.JifenExchangeActivity;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.utils.ActivityUtils;
import com.android.newsp.utils.Constant;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.ScreenShot;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.HandyDialog.OnDialogButtonClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the single OnClickListener for the menu, mask, setting and share
 * controls, and onClick switches on the view id. onKeyDownFromFragment and toBack are plain public
 * methods, not overrides, so key presses reach them only when the host calls them.
 */
public class DirectArticleFragment extends BaseFragment implements OnClickListener {

	/**
	 * Log tag for most calls here; some log calls pass their own literal tag instead.
	 */
	private static final String TAG = "DirectArticleFragment";

	/**
	 * Header text, filled with the loaded article's page name.
	 */
	private TextView mHeadTabTev;

	private TextView mTitleTev;
	private TextView mSubTitleTev;
	private TextView mContentTev;

	/**
	 * The points button; its visibility is driven by the article's stars value and by the claim
	 * reply.
	 */
	private Button jifenBut;

	/**
	 * Outer background, recolored only by initTheme; changeTheme recolors the scroll view instead.
	 */
	private RelativeLayout mBackgroundLayout;

	/**
	 * mContentLayout and mProgressBar are shown in turn while the article loads; both are hidden
	 * when the request fails.
	 */
	private LinearLayout mContentLayout;
	private LinearLayout mProgressBar;
	/**
	 * mImageLayout gets one ImageView per url in the article's image list, and mCallLayout gets
	 * one button per callback entry.
	 */
	private LinearLayout mImageLayout;
	private LinearLayout mCallLayout;
	/**
	 * The screenshot source for every share image and the view whose background changeTheme swaps.
	 */
	private ScrollView mScrollView;

	private Button heartBut;// 收藏
	private Button shareBut;// 分享
	private Button moreBut;// 更多
	/**
	 * shareView and moreView are looked up inside menuLayout, and at most one of them is opened at
	 * a time by the menu buttons.
	 */
	private View shareView;// alert窗口
	private View moreView;// alert窗口
	/**
	 * Shown behind an open panel; tapping it closes both panels.
	 */
	private View maskView;

	private LinearLayout menuLayout;
	/**
	 * These controls live inside moreView and mirror the stored settings on load; each tap writes
	 * its setting back in onClick.
	 */
	private CheckBox mNightModeCheck;// 夜间模式
	private CheckBox mHideMenuCheck;
	private RadioButton mSmallFontBut;
	private RadioButton mNormalFontBut;
	private RadioButton mBigFontBut;
	/**
	 * These buttons live inside shareView; each one closes the panel and starts a share of the
	 * current article.
	 */
	private Button mSinaShare;// 新浪微博
	private Button mQQZoneShare;
	private Button mQQWeiboShare;// qq微博
	private Button mWeixinShare;// 微信
	private Button mFriendShare;// 好友圈
	private Button mRenRenShare;// 人人网

	/**
	 * One shared loader instance; each article image goes through displayImage with the options
	 * built in fillDataFromNet.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created in initUMSocial and used only by the share cases in onClick.
	 */
	private UMSocialService umSocialService;
	/**
	 * Stays null until a fetch returns at least one item; onClick ignores every tap while it is
	 * null.
	 */
	private News mNews;

	/**
	 * Font codes as stored in preferences; setFontTheme maps 0, 1 and 2 to 17, 19 and 22 sp.
	 */
	private static final int SMALL_FONT = 0;
	private static final int NORMAL_FONT = 1;
	private static final int BIG_FONT = 2;

	/**
	 * Field copies of the three settings, loaded in initSettingInfo and updated by onClick;
	 * initTheme reads isNightMode from here.
	 */
	private int mFontSize = NORMAL_FONT;
	private boolean isNightMode = false;
	private boolean isHideMenu = false;

	/**
	 * Holds the first url of the article's image list once images are built.
	 */
	private String mSharePicUrl;

	/**
	 * Stores the id under "article_id", the same key onActivityCreated reads back, so the two
	 * strings must stay equal.
	 */
	public static DirectArticleFragment newInstance(String articleId) {
		DirectArticleFragment fragment = new DirectArticleFragment();
		Bundle bundle = new Bundle();
		bundle.putString("article_id", articleId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Inflates with a null root, so the view is not attached to container here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_direct_article, null);
	}

	/**
	 * Finds all views first; findBottomMenuViews also loads and applies the stored settings. Click
	 * listeners for the menu are attached later, in onActivityCreated.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBackgroundLayout = (RelativeLayout) view
				.findViewById(R.id.article_background_layout);

		// Must run after mBackgroundLayout is found, because it ends in initTheme, which sets that
		// layout's background.
		findBottomMenuViews(view);

		// 返回按钮
		view.findViewById(R.id.article_menu_btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// toBack first closes an open panel and leaves the screen only when none
						// is open.
						toBack();
					}
				});
		mHeadTabTev = (TextView) view.findViewById(R.id.tab_name);
		mTitleTev = (TextView) view.findViewById(R.id.article_title_tev);
		mSubTitleTev = (TextView) view
				.findViewById(R.id.article_head_newsinfo_tev);
		mContentTev = (TextView) view.findViewById(R.id.article_content_tev);
		mContentLayout = (LinearLayout) view
				.findViewById(R.id.article_content_layout);
		mProgressBar = (LinearLayout) view
				.findViewById(R.id.progressBar_Layout);
		mImageLayout = (LinearLayout) view
				.findViewById(R.id.article_image_layout);
		jifenBut = (Button) view.findViewById(R.id.article_btn_jifen);
		mCallLayout = (LinearLayout) view.findViewById(R.id.call_layout);
		mScrollView = (ScrollView) view.findViewById(R.id.content_scorllview);

		// Guests get a prompt whose OK opens LoginActivity. Logged-in users send their uid and the
		// code 3 through requestJifenAction to UserAction.ashx.
		jifenBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AccountsData.isLogin(getActivity())) {
					HandyDialog.createDefaultDialog(getActivity(), null,
							getActivity().getString(R.string.article_fragment_text_1),
							getActivity().getString(R.string.article_fragment_text_2),getActivity().getString(R.string.article_fragment_text_3),
							new OnDialogButtonClickListener() {

								@Override
								public void onOkButtonClick() {
									Intent intent = new Intent(getActivity(),
											LoginActivity.class);
									startActivity(intent);
								}

								@Override
								public void onCancelButtonClick() {
								}
							});
				} else {

					RequestParams params = RequestParamsHelper
							.requestJifenAction(
									AccountsData.getAccountUid(getActivity()),
									3);
					HttpUtils.post("UserAction.ashx", params,
							new AsyncHttpResponseHandler() {
								// Created in onStart and cancelled in both onSuccess and
								// onFailure, so those two callbacks rely on onStart having run
								// first.
								private ProgressDialog dialog;

								@Override
								public void onSuccess(int statusCode,
										String content) {
									dialog.cancel();
									// Any non-null reply hides the button, whatever Result holds,
									// so the claim is not offered again on this view.
									if (content != null) {
										if (jifenBut.getVisibility() == View.VISIBLE) {
											jifenBut.setVisibility(View.GONE);
										}
										try {
											JSONObject jsonObject = new JSONObject(
													content);
											int result = jsonObject
													.optInt("Result");
											// Result 1 marks the article's DbNews record with "-1"
											// off the main thread and shows the points dialog. Any
											// other value sets Constant.No_STAR, which makes later
											// fetches skip the stars check, and offers a route to
											// InviteFriendActivity.
											if (result == 1) {
												final DbNews dbNews = new DbNews (
														getActivity());
												// The update runs on a background thread so the
												// database write stays off the main thread; it reads
												// mNews when the task runs.
												new AsyncTask() {

													@Override
													protected Object doInBackground(
															Object[] params) {
														dbNews.updateWithDB(
																mNews.getId(), "-1");
														return null;
													}
												}.execute();

												// Shown right away, without waiting for the database
												// update to finish.
												showJifenDialog();

											} else {
												Constant.No_STAR = true;
												
												HandyDialog
												.createDefaultDialog(getActivity(),
														null, getActivity().getString(R.string.article_fragment_text_4),
														getActivity().getString(R.string.article_fragment_text_5),
														getActivity().getString(R.string.article_fragment_text_6),
														new OnDialogButtonClickListener() {

															@Override
															public void onOkButtonClick() {
																Intent intent = new Intent(
																		getActivity(),
																		InviteFriendActivity.class);
																startActivity(intent);

																}

															@Override
															public void onCancelButtonClick() {
															}
														});
												
												
											}
										} catch (JSONException e) {
											// A reply that is not JSON is only printed; the button
											// has already been hidden above.
											e.printStackTrace();
										}
									} else {
										// A null reply keeps the button as it was and only shows a
										// toast.
										Toast.makeText(
												getActivity(),
												getActivity().getString(R.string.article_fragment_text_7),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									dialog.cancel();
									// The toast is shown only while the fragment is still attached
									// to an activity.
									if (getActivity() != null) {
										Toast.makeText(
												getActivity(),
												getActivity().getString(R.string.toast_check_net),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onStart() {
									dialog = new ProgressDialog(getActivity());
									dialog.setMessage(getActivity().getString(R.string.article_fragment_text_8));
									dialog.show();
								}
							});
				}
			}
		});

		// Both read their values from preferences, not from the fields set in initSettingInfo.
		setFontTheme();
		// Needs mScrollView and the text views, so it must follow the lookups above.
		changeTheme(PreferencesData.getIsNightMode(getActivity()));

	}

	/**
	 * Reads the stored code, not mFontSize, so callers must save the new code before calling. For
	 * example, after the big radio button stores 2 the body becomes 22 sp. Any other code leaves
	 * the current size, and only the body text is resized.
	 */
	public void setFontTheme() {

		int fontsize = PreferencesData.getFontSize(getActivity());

		switch (fontsize) {
		case SMALL_FONT:
			mContentTev.setTextSize(17);
			break;
		case NORMAL_FONT:
			mContentTev.setTextSize(19);
			break;
		case BIG_FONT:
			mContentTev.setTextSize(22);
			break;
		default:
			break;
		}

	}

	/**
	 * true puts the night drawable on the scroll view and the night color on the title, body and
	 * subtitle; false restores the day drawable and colors. mBackgroundLayout is not touched, so a
	 * full mode switch also needs initTheme, as the night mode case in onClick does.
	 */
	public void changeTheme(boolean isChange) {
		if (isChange) {
			mScrollView.setBackgroundResource(R.drawable.bg_con_bg);

			mTitleTev.setTextColor(getResources().getColor(
					R.color.font_color_night_mode));
			mContentTev.setTextColor(getResources().getColor(
					R.color.font_color_night_mode));
			mSubTitleTev.setTextColor(getResources().getColor(
					R.color.font_color_night_mode));
		} else {
			mScrollView.setBackgroundResource(R.drawable.bg_watchnews_fragment);
			mTitleTev.setTextColor(getResources().getColor(
					R.color.article_title_color_1));
			mContentTev.setTextColor(getResources().getColor(
					R.color.article_content_color_1));
			mSubTitleTev.setTextColor(getResources().getColor(
					R.color.alawy_black2));

		}
	}

	/**
	 * Runs after onViewCreated, so every view that initListener and setHeartBut use already
	 * exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
		initUMSocial();
		// Expects the bundle from newInstance; without arguments getArguments() returns null and
		// this line throws.
		final String articleId = getArguments().getString("article_id");
		
		// Asynchronous: the favorite check below runs before the article arrives and uses the raw
		// argument id.
		fillDataFromNet(articleId);

		boolean isFavorite = DbFavorite.isExistsById(getActivity(), articleId);

		setHeartBut(isFavorite);
	}

	/**
	 * Changes only the button's look; favorites are stored or removed in the heart case of
	 * onClick.
	 */
	public void setHeartBut(boolean isChecked) {
		if (isChecked) {
			heartBut.setBackgroundResource(R.drawable.btn_heart_checked);
		} else {
			heartBut.setBackgroundResource(R.drawable.btn_heart);
		}
	}

	/**
	 * The panels are found inside menuLayout and their controls inside each panel, so those ids
	 * need only be unique within that subtree. Ends by loading the saved settings, which need all
	 * of these views.
	 */
	private void findBottomMenuViews(View view) {

		menuLayout = (LinearLayout) view
				.findViewById(R.id.article_menu_layout);

		heartBut = (Button) view.findViewById(R.id.article_menu_btn_heart);
		shareBut = (Button) view.findViewById(R.id.article_menu_btn_share);
		moreBut = (Button) view.findViewById(R.id.article_menu_btn_more);

		shareView = menuLayout.findViewById(R.id.dialog_menu_subshare);
		moreView = menuLayout.findViewById(R.id.dialog_menu_submore);
		maskView = view.findViewById(R.id.article_mask_layout);

		mNightModeCheck = (CheckBox) moreView
				.findViewById(R.id.submore_night_mode_check);
		mHideMenuCheck = (CheckBox) moreView
				.findViewById(R.id.submore_hide_menu_check);
		mSmallFontBut = (RadioButton) moreView
				.findViewById(R.id.submore_fontsize_small_but);

		mNormalFontBut = (RadioButton) moreView
				.findViewById(R.id.submore_fontsize_normal_but);

		mBigFontBut = (RadioButton) moreView
				.findViewById(R.id.submore_fontsize_big_but);

		mSinaShare = (Button) shareView.findViewById(R.id.share_sina_weibo);
		mQQWeiboShare = (Button) shareView.findViewById(R.id.share_qq_weibo);
		mWeixinShare = (Button) shareView.findViewById(R.id.share_weixin);
		mFriendShare = (Button) shareView.findViewById(R.id.share_friend);
		mQQZoneShare = (Button) shareView.findViewById(R.id.share_qq_zone_2);
		mRenRenShare = (Button) shareView.findViewById(R.id.share_renren);

		// Runs during onViewCreated, before any listener is attached, so the setChecked calls in
		// initSettingInfo trigger no onClick.
		initSettingInfo();

	}

	/**
	 * The radio choice follows mFontSize: 0 checks small, 1 checks normal, and any other code
	 * checks big.
	 */
	private void initSettingInfo() {

		// 读取夜间模式设置
		isNightMode = PreferencesData.getIsNightMode(getActivity());

		// 读取字体大小设置
		mFontSize = PreferencesData.getFontSize(getActivity());

		// 读取隐藏菜单设置
		isHideMenu = PreferencesData.getIsHideMenu(getActivity());

		if (mFontSize == SMALL_FONT) {
			mSmallFontBut.setChecked(true);
		} else if (mFontSize == NORMAL_FONT) {
			mNormalFontBut.setChecked(true);
		} else {
			mBigFontBut.setChecked(true);
		}

		mNightModeCheck.setChecked(isNightMode);
		mHideMenuCheck.setChecked(isHideMenu);

		// A hidden bar can be shown again with the MENU key through onKeyDownFromFragment.
		if (isHideMenu) {
			menuLayout.setVisibility(View.GONE);
		} else {
			menuLayout.setVisibility(View.VISIBLE);
		}

		initTheme();
	}

	/**
	 * Uses the isNightMode field, not preferences, so the field must be current before calling;
	 * only the outer layout is recolored.
	 */
	private void initTheme() {
		if (isNightMode) {
			Log.d(TAG, "true----");
			mBackgroundLayout.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.bg_con_bg));
		} else {
			Log.d(TAG, "false----");
			mBackgroundLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_watchnews_fragment));
		}
	}

	/**
	 * Every control here goes to onClick, which returns early while mNews is null, so taps before
	 * the article loads do nothing, mask and settings included.
	 */
	private void initListener() {
		heartBut.setOnClickListener(this);
		shareBut.setOnClickListener(this);
		moreBut.setOnClickListener(this);

		maskView.setOnClickListener(this);

		mNightModeCheck.setOnClickListener(this);
		mHideMenuCheck.setOnClickListener(this);
		mSmallFontBut.setOnClickListener(this);
		mNormalFontBut.setOnClickListener(this);
		mBigFontBut.setOnClickListener(this);

		mSinaShare.setOnClickListener(this);
		mQQWeiboShare.setOnClickListener(this);
		mWeixinShare.setOnClickListener(this);
		mFriendShare.setOnClickListener(this);
		mQQZoneShare.setOnClickListener(this);
		mRenRenShare.setOnClickListener(this);
	}

	/**
	 * Gets the service for the descriptor "android_test" with RequestType.SOCIAL and registers
	 * SinaSsoHandler and TencentWBSsoHandler for single sign-on.
	 */
	private void initUMSocial() {
		umSocialService = UMServiceFactory.getUMSocialService(
				"android_test", RequestType.SOCIAL);
		umSocialService.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		umSocialService.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	/*
	 * 获取网络数据，填充文章界面
	 */
	private void fillDataFromNet(String articleId) {
		// Posts the id to GetPaper.ashx. onStart swaps the content for the progress bar, and both
		// outcomes hide the progress bar again.
		Log.d("DirectArticleFragment", "artitleId" + articleId);
		RequestParams params = RequestParamsHelper.requestSingleArticle(articleId);

		HttpUtils.post("GetPaper.ashx", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						mContentLayout.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "statusCode-->" + statusCode);
						Log.d(TAG, "onSuccess--direct--news" + content);
						// A reply after the article was left has no screen to fill.
						if (getActivity() == null) {
							return;
						}
						// Content is shown before the body is checked, so an empty or unparsable
						// reply leaves an empty article area with a toast.
						mContentLayout.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
						if (TextUtils.isEmpty(content)) {
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											R.string.direct_article_exception),
									Toast.LENGTH_SHORT).show();
						} else {

							// A null or empty list gets the same toast as an empty reply; when the
							// list has several items, only the first is shown.
							ArrayList<News> newses = Newses.fromJson(content);
							if (newses == null || newses.size() == 0) {
								Toast.makeText(
										getActivity(),
										getActivity().getString(R.string.direct_article_exception),
										Toast.LENGTH_SHORT).show();
							} else {

								mNews = newses.get(0);
								// 顶部的当前版面名称
								mHeadTabTev.setText(mNews.getPageName());
								mTitleTev.setText(mNews.getTtitle());
								// The subtitle is the paper name, two spaces, then the add time.
								mSubTitleTev.setText(mNews.getPaperName()
										+ "  " + mNews.getAddTime());
								mContentTev.setText(mNews.getContents());

								// While No_STAR is set the button keeps the visibility it already
								// has. Otherwise only a stars value of exactly "1" shows it; any
								// other value, empty or null, hides it.
								if (!Constant.No_STAR) {
									String stars = mNews.getStars();

									if (!TextUtils.isEmpty(stars)) {
										if (stars.equals("1")) {
											jifenBut.setVisibility(View.VISIBLE);
										} else {
											jifenBut.setVisibility(View.GONE);
										}
									} else {
										if (jifenBut.getVisibility() == View.VISIBLE) {
											jifenBut.setVisibility(View.GONE);
										}
									}
								}

								// With no-image mode on, the image block is hidden whatever the
								// article holds.
								boolean isOpenNoImage = PreferencesData
										.getOpenNoImageMode(getActivity());
								if (!isOpenNoImage) {
									if (TextUtils.isEmpty(mNews.getImgName())) {
										mImageLayout.setVisibility(View.GONE);
									} else {
										mImageLayout
												.setVisibility(View.VISIBLE);
										// ImgName is a comma-separated url list; for example,
										// "a.jpg,b.jpg" gives two image views in that order, and
										// each opens its own url when tapped.
										String[] imageArr = mNews.getImgName()
												.split(",");
										// The stub drawable is shown while loading, for an empty
										// uri and on failure; results are cached in memory and on
										// disk.
										DisplayImageOptions options = new DisplayImageOptions.Builder()
												.showStubImage(
														R.drawable.ic_stub)
												.showImageForEmptyUri(
														R.drawable.ic_stub)
												.showImageOnFail(
														R.drawable.ic_stub)
												.cacheInMemory(true)
												.cacheOnDisc(true).build();
										if (imageArr != null
												&& imageArr.length > 0) {
											mSharePicUrl = imageArr[0];

											for (int i = 0; i < imageArr.length; i++) {
												// Inflated against mImageLayout without attaching,
												// so the layout's params are resolved; the view with
												// id article_content_image is then taken out and
												// added.
												ImageView image = (ImageView) LayoutInflater
														.from(getActivity())
														.inflate(
																R.layout.view_detail_news_image,
																mImageLayout,
																false)
														.findViewById(
																R.id.article_content_image);

												image.setOnClickListener(new ImageClickListener(
														imageArr[i]));
												imageLoader.displayImage(
														imageArr[i], image,
														options);
												// Images are appended in url order after any views
												// the layout already holds.
												mImageLayout.addView(image);
											}

										}
									}
								} else {
									mImageLayout.setVisibility(View.GONE);
								}

								// The call list is parsed from the article's string; a null or
								// empty result adds no buttons and only logs.
								final List<Callback> callbackList = News
										.getToCallList(mNews.getToCallListStr());
								if (callbackList == null
										|| callbackList.size() == 0) {

									Log.d("DirectArticleFragmentCallback",
											"TocallbackList--null");
								} else {

									for (int i = 0; i < callbackList.size(); i++) {

										// Kept final per loop pass so each button's listener sends
										// the request for its own entry.
										final Callback callback = callbackList
												.get(i);
										View view = getActivity()
												.getLayoutInflater()
												.inflate(
														R.layout.view_callback_button,
														null);
										LinearLayout button = (LinearLayout) view
												.findViewById(R.id.call_button);
										TextView textview = (TextView) view
												.findViewById(R.id.text);
										textview.setText(callback.Title);
										button.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												// Connectivity is checked first. Logged-in users
												// confirm a dialog that shows their uid, and that
												// uid is sent as the number. Guests type a number
												// instead.
												if (Utils
														.hasInternet(getActivity())) {

													if (AccountsData
															.isLogin(getActivity())) {

														HandyDialog
																.createDefaultDialog(
																		getActivity(),
																		getActivity()
																				.getString(
																						R.string.article_fragment_text_9),
																		getActivity()
																				.getString(
																						R.string.article_fragment_text_10)
																				+ AccountsData
																						.getAccountUid(getActivity()),
																		new OnDialogButtonClickListener() {

																			@Override
																			public void onOkButtonClick() {
																				String userNumber = AccountsData
																						.getAccountUid(getActivity());
																				requestCallback(
																						userNumber,
																						callback);

																			}

																			@Override
																			public void onCancelButtonClick() {

																			}
																		});
													} else {
														// A custom dialog with a numeric keyboard; tapping
														// outside closes it.
														LayoutInflater factory = LayoutInflater
																.from(getActivity());
														final View textEntryView = factory
																.inflate(
																		R.layout.view_edit_dialog,
																		null);
														// 创建窗口
														final Dialog dialog = new Dialog(
																getActivity(),
																R.style.Handy_Dialog_Theme);
														dialog.setContentView(textEntryView);
														dialog.setCanceledOnTouchOutside(true);
														dialog.show();

														final EditText editText = (EditText) textEntryView
																.findViewById(R.id.edit1);
														editText.setInputType(InputType.TYPE_CLASS_NUMBER);
														textEntryView
																.findViewById(
																		R.id.ok)
																.setOnClickListener(
																		new OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {
																				String userNumber = editText
																						.getText()
																						.toString();
																				// Only the length is checked: an 11-character entry
																				// is sent, while a 10-digit one shows
																				// article_fragment_text_13 and the dialog stays
																				// open.
																				if (TextUtils
																						.isEmpty(userNumber)
																						|| userNumber
																								.length() != 11) {
																					Toast.makeText(
																							getActivity(),
																							getActivity()
																									.getString(
																											R.string.article_fragment_text_13),
																							Toast.LENGTH_SHORT)
																							.show();
																				} else {

																					requestCallback(
																							userNumber,
																							callback);

																				}
																			}
																		});

														textEntryView
																.findViewById(
																		R.id.cancel)
																.setOnClickListener(
																		new OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {
																				dialog.dismiss();
																			}
																		});

													}

												} else {
													Toast.makeText(
															getActivity(),
															getString(R.string.toast_check_net),
															Toast.LENGTH_SHORT)
															.show();

												}
											}

										});
										// Each entry's view is appended to mCallLayout in list
										// order.
										mCallLayout.addView(view);
										Log.d("DirectArticleFragmentCallback",
												"i==" + i
														+ "---TocallbackList---->"
														+ callbackList.get(i).Title);

									}
								}

							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.d(TAG, "onFailure--direct-" + content);
						if (getActivity() == null) {
							return;
						}
						// On failure both the content and the progress bar are hidden, leaving
						// only the header and menu.
						mContentLayout.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.GONE);
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.direct_article_exception),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * MENU toggles the bottom bar: hiding it also hides the mask, and showing it closes both
	 * panels. BACK goes through toBack. The method returns true for every key code, including ones
	 * it ignores.
	 */
	public boolean onKeyDownFromFragment(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setVisibility(View.GONE);
				if (maskView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
				}

			} else {
				menuLayout.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return toBack();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Every branch below needs the loaded article, since the share link embeds its id.
		if (mNews != null) {
			String paper_id = mNews.getPaperID();
			boolean isLocalNews = false;

			// A paper id of "137" switches the link type from "1" to "-1"; for paper 137 and
			// article id 42 the link's query ends in Type=-1&&id=42.
			if (paper_id.equals("137")) {
				isLocalNews = true;
			}

			
			String shareUrlType = "1";
			if (isLocalNews) {
				shareUrlType = "-1";
			}

			
			final String shareUrl = "http://newsreader.example:8002/android/article.htm?Type="
					+ shareUrlType + "&&id=" + mNews.getId();

			switch (v.getId()) {
			// Tapping the mask closes both panels together with the mask.
			case R.id.article_mask_layout:
				Log.d(TAG, "article_mask_layout");
				maskView.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
				break;

			// Closes any open panel, then toggles the favorite from the database state, not from
			// the button image. The check uses String.valueOf(mNews.getId()).
			case R.id.article_menu_btn_heart:
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
				boolean isFavorite = DbFavorite.isExistsById(getActivity(),
						String.valueOf(mNews.getId()));
				if (!isFavorite) {
					heartBut.setBackgroundResource(R.drawable.btn_heart_checked);
					Toast.makeText(getActivity(),
							getString(R.string.toast_favorite_success),
							Toast.LENGTH_SHORT).show();

					DbFavorite.insert(getActivity(), mNews);

				} else {
					heartBut.setBackgroundResource(R.drawable.btn_heart);
					Toast.makeText(getActivity(),
							getString(R.string.toast_cancel_favorite),
							Toast.LENGTH_SHORT).show();

					DbFavorite.deleteById(getActivity(),
							String.valueOf(mNews.getId()));
				}

				break;
			// Share and more work as a pair: opening one shows the mask and closes the other, and
			// tapping the open one again closes it along with the mask.
			case R.id.article_menu_btn_share:
				if (shareView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
					shareView.setVisibility(View.GONE);
				} else {
					maskView.setVisibility(View.VISIBLE);
					moreView.setVisibility(View.GONE);
					shareView.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.article_menu_btn_more:
				if (moreView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
					moreView.setVisibility(View.GONE);

				} else {
					maskView.setVisibility(View.VISIBLE);
					moreView.setVisibility(View.VISIBLE);

					shareView.setVisibility(View.GONE);
				}
				break;
			case R.id.submore_night_mode_check:
				PreferencesData.setIsNightMode(getActivity(),
						mNightModeCheck.isChecked());
				// The stored value is read back instead of the checkbox state. initTheme recolors
				// mBackgroundLayout, changeTheme the scroll view and the texts.
				isNightMode = PreferencesData.getIsNightMode(getActivity());
				initTheme();
				changeTheme(isNightMode);
				break;

			case R.id.submore_fontsize_small_but:
				// The code is stored before setFontTheme runs because that method reads
				// preferences, not mFontSize; the same order holds in the two cases below.
				PreferencesData.setFontSize(getActivity(), SMALL_FONT);
				mFontSize = SMALL_FONT;
				setFontTheme();

				break;
			case R.id.submore_fontsize_normal_but:
				PreferencesData.setFontSize(getActivity(), NORMAL_FONT);
				mFontSize = NORMAL_FONT;
				setFontTheme();
				break;
			case R.id.submore_fontsize_big_but:
				PreferencesData.setFontSize(getActivity(), BIG_FONT);
				mFontSize = BIG_FONT;
				setFontTheme();
				break;
			// Checking hides the whole bar, and the share panel inside it goes too; unchecking
			// only saves the value, since the bar is already visible to be tapped.
			case R.id.submore_hide_menu_check:
				PreferencesData.setIsHideMenu(getActivity(),
						mHideMenuCheck.isChecked());
				if (mHideMenuCheck.isChecked()) {
					menuLayout.setVisibility(View.GONE);
					moreView.setVisibility(View.GONE);
					maskView.setVisibility(View.GONE);
				}
				break;

			// Each platform share follows the same steps: close the panel, set the link plus a
			// newline as the text, attach a screenshot of the scroll view taken now, then post.
			// Code 200 toasts success and requests points with a per-platform code: 2 here, 4 for
			// TENCENT, 8 for QZONE and 9 for RENREN.
			case R.id.share_sina_weibo:
				if (shareView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
					shareView.setVisibility(View.GONE);
				}

				umSocialService.setShareContent(shareUrl + "\n");
				umSocialService.setShareImage(new UMImage(getActivity(), ScreenShot.takeScreenShot(mScrollView)));

				SnsPostListener listener = new SnsPostListener() {

					@Override
					public void onStart() {
						Log.d(TAG, "onStart");

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int ecode,
							SocializeEntity entity) {
						Log.d(TAG, "sinaShare-->ecode=" + ecode);
						if (ecode == 200) {
							Toast.makeText(getActivity(),
									getString(R.string.toast_success_share),
									Toast.LENGTH_SHORT).show();
							ArticlesActivity.requestPlusScore(getActivity(), 2);
						} else {
							// A failure toast shows the code in brackets, and -101 also appends
							// the no-authorization text; for example, code 500 gives the failure
							// text followed by "[500] " with nothing after it.
							String eMsg = "";
							if (ecode == -101) {
								eMsg = getString(R.string.toast_no_authorization);
							}
							Toast.makeText(
									getActivity(),
									getString(R.string.toast_failed_share) + "[" + ecode
											+ "] " + eMsg, Toast.LENGTH_SHORT)
									.show();

						}

					}
				};
				umSocialService.postShare(getActivity(), SHARE_MEDIA.SINA,
						listener);

				break;

			case R.id.share_qq_weibo:
				if (shareView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
					shareView.setVisibility(View.GONE);
				}
				umSocialService.setShareContent(shareUrl + "\n");
				umSocialService.setShareImage(new UMImage(getActivity(), ScreenShot.takeScreenShot(mScrollView)));

				SnsPostListener qqPostListener = new SnsPostListener() {

					@Override
					public void onStart() {
						Log.d(TAG, "onStart");

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int ecode,
							SocializeEntity entity) {
						Log.d(TAG, "sinaShare-->ecode=" + ecode);
						if (ecode == 200) {
							Toast.makeText(getActivity(),
									getString(R.string.toast_success_share),
									Toast.LENGTH_SHORT).show();
							// Same flow as the SINA case, posting to SHARE_MEDIA.TENCENT with
							// points code 4.
							ArticlesActivity.requestPlusScore(getActivity(), 4);
						} else {
							String eMsg = "";
							if (ecode == -101) {
								eMsg = getString(R.string.toast_no_authorization);
							}
							Toast.makeText(
									getActivity(),
									getString(R.string.toast_failed_share)
											+ "[" + ecode + "] " + eMsg,
									Toast.LENGTH_SHORT).show();

						}

					}
				};

				umSocialService.postShare(getActivity(), SHARE_MEDIA.TENCENT,
						qqPostListener);
				Log.d(TAG, "QQShare");

				break;

			case R.id.share_weixin:
			
				
				// The link is built the same way as shareUrl. This case and share_friend differ
				// only in the final argument, true here and false there, and neither requests
				// points.
				String weixinUrl = "http://newsreader.example:8002/android/article.htm?Type="
						+ shareUrlType + "&&id=" + mNews.getId();
				Log.d(TAG, "weixinurl-->" + weixinUrl);
				ActivityUtils.shareToWXOrFriend(getActivity(), mNews.getTtitle(),
						mNews.getContents(), weixinUrl, true);

				if (shareView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
					shareView.setVisibility(View.GONE);
				}
				break;

			case R.id.share_friend:
				
				// Same as the case above, except the final argument to shareToWXOrFriend is false.
				String friendUrl = "http://newsreader.example:8002/android/article.htm?Type="
						+ shareUrlType + "&&id=" + mNews.getId();
				Log.d(TAG, "weixinurl-->" + friendUrl);
				ActivityUtils.shareToWXOrFriend(getActivity(), mNews.getTtitle(),
						mNews.getContents(), friendUrl, false);

				if (shareView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
					shareView.setVisibility(View.GONE);
				}
				break;

			case R.id.share_qq_zone_2:
				if (shareView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
					shareView.setVisibility(View.GONE);
				}

				umSocialService.setShareContent(shareUrl + "\n");
				umSocialService.setShareImage(new UMImage(getActivity(), ScreenShot.takeScreenShot(mScrollView)));
				SnsPostListener zonePostListener = new SnsPostListener() {

					@Override
					public void onStart() {
						Log.d(TAG, "onStart");

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int ecode,
							SocializeEntity entity) {
						Log.d(TAG, "sinaShare-->ecode=" + ecode);
						if (ecode == 200) {
							Toast.makeText(getActivity(),
									getString(R.string.toast_success_share),
									Toast.LENGTH_SHORT).show();
							// QZONE share; success requests points with code 8.
							ArticlesActivity.requestPlusScore(getActivity(), 8);
						} else {
							String eMsg = "";
							if (ecode == -101) {
								eMsg = getString(R.string.toast_no_authorization);
							}
							Toast.makeText(
									getActivity(),
									getString(R.string.toast_failed_share)
											+ "[" + ecode + "] " + eMsg,
									Toast.LENGTH_SHORT).show();

						}

					}
				};
				umSocialService.postShare(getActivity(), SHARE_MEDIA.QZONE,
						zonePostListener);
				break;

			case R.id.share_renren:
				if (shareView.getVisibility() == View.VISIBLE) {
					maskView.setVisibility(View.GONE);
					shareView.setVisibility(View.GONE);
				}
				umSocialService.setShareContent(shareUrl + "\n");
				umSocialService.setShareImage(new UMImage(getActivity(), ScreenShot.takeScreenShot(mScrollView)));

				SnsPostListener renrenPostListener = new SnsPostListener() {

					@Override
					public void onStart() {
						Log.d(TAG, "onStart");

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int ecode,
							SocializeEntity entity) {
						Log.d(TAG, "sinaShare-->ecode=" + ecode);
						if (ecode == 200) {
							Toast.makeText(getActivity(),
									getString(R.string.toast_success_share),
									Toast.LENGTH_SHORT).show();
							// RENREN share; success requests points with code 9.
							ArticlesActivity.requestPlusScore(getActivity(), 9);
						} else {
							String eMsg = "";
							if (ecode == -101) {
								eMsg = getString(R.string.toast_no_authorization);
							}
							Toast.makeText(
									getActivity(),
									getString(R.string.toast_failed_share)
											+ "[" + ecode + "] " + eMsg,
									Toast.LENGTH_SHORT).show();

						}

					}
				};
				umSocialService.postShare(getActivity(), SHARE_MEDIA.RENREN,
						renrenPostListener);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * The see button opens JifenExchangeActivity without closing the dialog; the OK button or a
	 * tap outside closes it.
	 */
	private void showJifenDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.NewSpDialog);
		View jifenView = getActivity().getLayoutInflater().inflate(
				R.layout.view_jifen, null);
		Button seeBut = (Button) jifenView.findViewById(R.id.see_jifen_but);
		Button okBut = (Button) jifenView.findViewById(R.id.jifen_ok_but);

		seeBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						JifenExchangeActivity.class);
				startActivity(intent);

			}
		});

		okBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(jifenView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Sends the user's number with the entry's MobileNum, Key and KeyId to UserAction.ashx. On
	 * success the reply's "result" string is shown as a toast as it stands, or an empty string if
	 * the key is absent, as optString returns.
	 */
	private void requestCallback(String userNumber, final Callback callback) {

		RequestParams params = RequestParamsHelper.requestCallback(userNumber,
				callback.MobileNum, callback.Key, callback.KeyId);

		Log.d("DirectArticleFragment", userNumber + "," + callback.MobileNum
				+ "," + callback.Key + "," + callback.KeyId);
		HttpUtils.post("UserAction.ashx", params,
				new AsyncHttpResponseHandler() {
					// Set in onStart and cancelled in both outcome callbacks, so those callbacks
					// rely on onStart having run first.
					private ProgressDialog progressDialog;

					@Override
					public void onStart() {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setMessage(getActivity().getString(R.string.article_fragment_text_15));
						progressDialog.show();

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d("DirectArticleFragment", "onSuccess--Callback-->"
								+ content);
						progressDialog.cancel();
						// An empty reply only closes the progress dialog and shows nothing.
						if (!TextUtils.isEmpty(content)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);
								String result = jsonObject.optString("result");
								Toast.makeText(getActivity(), result,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.d("DirectArticleFragment", "onFailure--Callback-->"
								+ content);
						Toast.makeText(getActivity(), getActivity().getString(R.string.article_fragment_text_16),
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}
				});
	}

	/**
	 * Handles one level per call: the more panel first, then the share panel. Only when neither is
	 * open does it start HomeActivity and finish the host activity. For example, with the share
	 * panel open, the first BACK closes it and a second BACK leaves the screen. It always returns
	 * true.
	 */
	public boolean toBack() {

		if (moreView != null && moreView.getVisibility() == View.VISIBLE) {
			maskView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		} else {
			if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			} else {

				Intent intent = new Intent(getActivity(),
						HomeActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}

		}

		return true;
	}

	/**
	 * Keeps one image url and opens ImageShowActivity with it under the extra "picURL".
	 */
	private class ImageClickListener implements OnClickListener {

		private String mPicUrl;

		public ImageClickListener(String picUrl) {
			mPicUrl = picUrl;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ImageShowActivity.class);
			intent.putExtra("picURL", mPicUrl);
			startActivity(intent);
		}

	}

}
