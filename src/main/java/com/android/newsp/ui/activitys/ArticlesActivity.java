/*
 * Shows one paper's news as swipeable pages. A cursor loader reads the news content provider,
 * filtered by paper_id and type_id, and skips rows of type TG. onLoadFinished copies each row's id
 * and page name into mIdArr and mPageNameArr. The pager adapter, the page-change listener and the
 * heart button all index these arrays by pager position, so they must be filled before any page or
 * menu handler runs. Reaching the last page posts a request for more news and bulk inserts the
 * reply into DbNews; a later loader delivery then refreshes the pager. A bottom menu toggles
 * favorites and opens share and reading-setting panels behind a shared mask view, settings are
 * stored in PreferencesData, and successful shares report a score action through requestPlusScore.
 */
package com.android.newsp.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.News;
import com.android.newsp.data.model.datalist.Newses;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.fragments.ArticleFragment;
import com.android.newsp.utils.ActivityUtils;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.ScreenShot;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.ArrayList;

/**
 * <p>
 * 实现报纸的加载和新闻的标题加载，进行页面间的切换
 * </p>
 * 
 */
public class ArticlesActivity extends NewSpActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	/**
	 * Font size codes written through PreferencesData.setFontSize and read back in
	 * initSettingInfo; any stored value other than SMALL_FONT or NORMAL_FONT checks the big-font
	 * button.
	 */
	private static final int SMALL_FONT = 0;
	private static final int NORMAL_FONT = 1;
	private static final int BIG_FONT = 2;
	private static final String TAG = "ArticlesActivity";

	/**
	 * Settings panel holding night mode, hide menu and font size; onClick opens it or shareView by
	 * hiding the other, with maskView shown behind whichever is open.
	 */
	private View moreView;
	private ViewPager mViewPager;
	/**
	 * Paper id from the launching intent; it is a loader selection argument and a network request
	 * value, and when it equals "137" the share type becomes "-1".
	 */
	private String paper_id;
	/**
	 * Current font code, updated together with the stored preference before the pages are
	 * refreshed.
	 */
	private int mFontSize = NORMAL_FONT;
	private boolean isNightMode = false;
	private boolean isHideMenu = false;
	private CheckBox mNightModeCheck;
	private CheckBox mHideMenuCheck;
	private RadioButton mSmallFontBut;
	private RadioButton mNormalFontBut;
	private RadioButton mBigFontBut;
	private View maskView;
	/**
	 * News ids in cursor order, rebuilt on every loader delivery; pager position i shows
	 * mIdArr[i], and mPageNameArr[i] holds the matching page name.
	 */
	private long[] mIdArr;
	/**
	 * Type id from the intent; it filters the loader query, and any value other than "0" switches
	 * fillDataFromNet to the type request.
	 */
	private String typeId;
	/**
	 * Id of the article to open first; it is 0 when the intent has no "id" extra, and if no row
	 * matches, the first page is shown.
	 */
	private long currentId;

	/* menus */
	private LinearLayout menuLayout;
	private Button heartBut;
	private Button shareBut;
	private Button moreBut;

	private View shareView;
	private Button mSinaShare;
	private Button mQQWeiboShare;
	private Button mWeixinShare;
	private Button mFriendShare;
	private Button mQQZoneShare;
	private Button mRenRenShare;

	private ImageView mLeftMenu;
	private ImageView mRightMenu;

	// 翻页标志控件
	private RelativeLayout mBackgroundLayout;
	private TextView mPageNameTev;

	// 左右按钮栏
	private View mLeftRightMenuLayout;

	/* 视图适配器 */
	private ArticlesPageAdapter mAdapter;
	private String[] mPageNameArr;
	/**
	 * Scroll view of the page that is current at the latest click, captured in onClick so the
	 * share cases can screenshot it.
	 */
	private ScrollView mScrollView;
	private String mBackupShareUrl;

	// umsocialService
	private UMSocialService umSocialService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articles);
		Intent intent = getIntent();
		// These extras feed the selection arguments in onCreateLoader, so they must be read before
		// initLoader creates the loader.
		paper_id = intent.getStringExtra("paper_id");
		typeId = intent.getStringExtra("type_id");
		currentId = intent.getLongExtra("id", 0L);
		mViewPager = (ViewPager) findViewById(R.id.article_viewpager);
		mBackgroundLayout = (RelativeLayout) findViewById(R.id.article_background_layout);
		getSupportLoaderManager().initLoader(0, null, this);
		// Both find methods must run before initListener, which registers this activity on every
		// view they store.
		findBottomMenuViews();
		findLeftAndRightMenuViews();
		initListener();
		initUMSocial();
	}

	/**
	 * 初始化友盟组件
	 */
	private void initUMSocial() {
		// onActivityResult asks the factory again with the same two arguments to reach the SINA
		// SSO handler set here.
		umSocialService = UMServiceFactory.getUMSocialService("android_test",
				RequestType.SOCIAL);
		umSocialService.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		umSocialService.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	/**
	 * 查找左右按钮控件
	 */
	private void findLeftAndRightMenuViews() {
		mLeftRightMenuLayout = findViewById(R.id.left_right_menu_layout);
		// The page-turning preference only sets the arrows' visibility; the arrow views are still
		// bound and get listeners when hidden.
		if (PreferencesData.getIsPageTurning(this)) {
			mLeftRightMenuLayout.setVisibility(View.VISIBLE);
		} else {
			mLeftRightMenuLayout.setVisibility(View.GONE);
		}
		mLeftMenu = (ImageView) findViewById(R.id.article_left_menu_pic);
		mRightMenu = (ImageView) findViewById(R.id.article_right_menu_pic);
	}

	/**
	 * 查找到页面底栏的视图控件
	 */
	private void findBottomMenuViews() {
		menuLayout = (LinearLayout) findViewById(R.id.article_menu_layout);
		heartBut = (Button) findViewById(R.id.article_menu_btn_heart);
		shareBut = (Button) findViewById(R.id.article_menu_btn_share);
		moreBut = (Button) findViewById(R.id.article_menu_btn_more);

		shareView = findViewById(R.id.dialog_menu_subshare);
		moreView = findViewById(R.id.dialog_menu_submore);
		maskView = findViewById(R.id.article_mask_layout);
		// The settings and share controls live inside their panel views, so they are looked up
		// through those panels rather than the whole activity.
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
		// Runs after every control is bound, because it sets checked states and the bottom bar's
		// visibility.
		initSettingInfo();

	}

	/**
	 * 初始化阅读模式
	 */
	private void initSettingInfo() {
		// The three saved settings are copied into fields, which later clicks update together with
		// the preferences.
		isNightMode = PreferencesData.getIsNightMode(this);
		mFontSize = PreferencesData.getFontSize(this);
		isHideMenu = PreferencesData.getIsHideMenu(this);
		if (mFontSize == SMALL_FONT) {
			mSmallFontBut.setChecked(true);
		} else if (mFontSize == NORMAL_FONT) {
			mNormalFontBut.setChecked(true);
		} else {
			mBigFontBut.setChecked(true);
		}

		mNightModeCheck.setChecked(isNightMode);
		mHideMenuCheck.setChecked(isHideMenu);
		// A saved hide-menu choice hides the bottom bar at start; the menu key in onKeyDown can
		// show it again.
		if (isHideMenu) {
			menuLayout.setVisibility(View.GONE);
		} else {
			menuLayout.setVisibility(View.VISIBLE);
		}
		initTheme();
	}

	/**
	 * 初始化模式样式
	 */
	private void initTheme() {
		// Only the activity's background layout changes here; the pages themselves are refreshed
		// separately by notifyDataSetChanged in onClick.
		if (isNightMode) {
			Log.d(TAG, "true----");
			mBackgroundLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_con_bg));
		} else {
			Log.d(TAG, "false----");
			mBackgroundLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_watchnews_fragment));
		}
	}

	/**
	 * 初始化页面监听器
	 */
	private void initListener() {
		// Every control below is routed to onClick, which dispatches on the view id.
		heartBut.setOnClickListener(this);
		shareBut.setOnClickListener(this);
		moreBut.setOnClickListener(this);
		maskView.setOnClickListener(this);
		mNightModeCheck.setOnClickListener(this);
		mHideMenuCheck.setOnClickListener(this);
		mSmallFontBut.setOnClickListener(this);
		mNormalFontBut.setOnClickListener(this);
		mBigFontBut.setOnClickListener(this);
		findViewById(R.id.article_menu_btn_back).setOnClickListener(this);
		mLeftMenu.setOnClickListener(this);
		mRightMenu.setOnClickListener(this);
		mSinaShare.setOnClickListener(this);
		mQQWeiboShare.setOnClickListener(this);
		mWeixinShare.setOnClickListener(this);
		mFriendShare.setOnClickListener(this);
		mQQZoneShare.setOnClickListener(this);
		mRenRenShare.setOnClickListener(this);
		// The pager reports page changes here; only onPageSelected does work, the other two
		// callbacks just log.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				Log.d(TAG, "onPageScrolled" + position);
			}

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected");
				// mIdArr is replaced on each load, so the position indexes the latest array.
				final String id = String.valueOf(mIdArr[position]);
				boolean isFavorite = DbFavorite.isExistsById(
						ArticlesActivity.this, id);
				setHeartBut(isFavorite);
				// Selecting the last page asks the server for items after that id; for example,
				// with 10 ids, selecting position 9 calls fillDataFromNet with mIdArr[9].
				int lastPosition = mIdArr.length - 1;
				if (lastPosition == position) {
					fillDataFromNet(id);
				}

				setPageName(mPageNameArr[position]);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "onPageScrollStateChanged");
			}
		});
	}

	/**
	 * 调用接口加载数据
	 * 
	 * @param id
	 */
	private void fillDataFromNet(String id) {
		// Both request builders receive the last shown id and 2; the type request replaces the
		// paper request whenever typeId is not "0".
		RequestParams params = RequestParamsHelper.getNewsParams(paper_id, id,
				2);
		if (!typeId.equals("0")) {
			params = RequestParamsHelper.getTypeNewsParams("137", typeId, id,
					2);
		}
		// The reply is parsed and stored without touching the pager, so new pages appear only when
		// the loader delivers a new cursor.
		HttpUtils.post("GetPaper.ashx", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess" + content);
						ArrayList<News> newses = Newses.fromJson(content);
						// A null or empty list ends the handler, so nothing is inserted.
						if (newses == null || newses.size() == 0) {
							return;
						}
						for (News news : newses) {
						}
						// A new DbNews helper is created for each reply, with the activity as
						// context, and inserts all parsed items at once.
						DbNews dataHelper = new DbNews(ArticlesActivity.this);
						dataHelper.bulkInsert(newses);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A failure is only logged; no retry is made, and selecting the last page
						// again sends a new request.
						Log.d(TAG, "content-->" + content);
					}
				});

	}

	/**
	 * 改变收藏的样式
	 * 
	 * @param isChecked
	 *            是否收藏
	 */
	public void setHeartBut(boolean isChecked) {
		// Only the button background shows the favorite state; the database is read or written by
		// the callers.
		if (isChecked) {
			heartBut.setBackgroundResource(R.drawable.btn_heart_checked);
		} else {
			heartBut.setBackgroundResource(R.drawable.btn_heart);
		}
	}

	@Override
	public void onClick(View view) {
		// Every click, including mask and arrow clicks, first resolves the fragment of the current
		// page through the adapter, so mAdapter must already exist from a load with rows.
		final ArticleFragment aFragment = (ArticleFragment) mAdapter
				.instantiateItem(mViewPager, mViewPager.getCurrentItem());
		mScrollView = (ScrollView) aFragment.getView().findViewById(
				R.id.content_scorllview);
		final News news = aFragment.getNews();
		boolean isLocalNews = false;
		if (paper_id.equals("137")) {
			isLocalNews = true;
		}
		// The share type is "-1" for paper "137", otherwise "3" when the news has isQuality 1, and
		// otherwise "1"; for example, another paper with isQuality 0 gives "1".
		String shareUrlType = "1";
		if (isLocalNews) {
			shareUrlType = "-1";
		} else {
			if (news.isQuality == 1) {
				shareUrlType = "3";
			}
		}
		// The share link ends with the share type and the news id as query values, and it is
		// rebuilt on every click, even for clicks that do not share.
		final String shareUrl = "http://share.newsp.example:8002/android/share.htm?Type="
				+ shareUrlType + "&&id=" + news.getId();
		Log.d(TAG, "shareUrl=" + shareUrl);
		switch (view.getId()) {
		case R.id.article_mask_layout:
			maskView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			shareView.setVisibility(View.GONE);
			break;
		case R.id.article_left_menu_pic:
			// At position 0 a first-page toast is shown instead of moving.
			if (mViewPager.getCurrentItem() > 0) {
				int previousPage = mViewPager.getCurrentItem() - 1;
				mViewPager.setCurrentItem(previousPage);
			} else {
				Toast.makeText(this, getString(R.string.toast_first_page), 200)
						.show();
			}
			break;
		case R.id.article_right_menu_pic:
			// The last index is getCount() - 1, which comes from mIdArr; moving there with the
			// arrow also fires onPageSelected, which requests more news.
			if (mViewPager.getCurrentItem() != mViewPager.getAdapter()
					.getCount() - 1) {
				int nextPage = mViewPager.getCurrentItem() + 1;
				mViewPager.setCurrentItem(nextPage);
			} else {

				Toast.makeText(this, getString(R.string.toast_last_page), 200)
						.show();
			}
			break;
		case R.id.article_menu_btn_back:
			toBack();
			break;
		case R.id.article_menu_btn_heart:
			maskView.setVisibility(View.GONE);
			shareView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			// 收藏报道
			boolean isFavorite = DbFavorite.isExistsById(this,
					String.valueOf(news.getId()));
			// The toggle follows the stored state, not the button image: a stored id is deleted,
			// while a missing one is inserted with the whole News object.
			if (isFavorite == false) {
				heartBut.setBackgroundResource(R.drawable.btn_heart_checked);
				Toast.makeText(this, getString(R.string.toast_favorite_success),
						200).show();
				DbFavorite.insert(this, news);

			} else {
				heartBut.setBackgroundResource(R.drawable.btn_heart);
				Toast.makeText(this, getString(R.string.toast_cancel_favorite),
						200).show();
				DbFavorite.deleteById(this, String.valueOf(news.getId()));
			}
			break;

		case R.id.article_menu_btn_share:
			// 当shareView可见,maskview才可见
			if (shareView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			} else {
				// Opening share hides the settings panel, so the two panels never show together.
				maskView.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.GONE);
				shareView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.article_menu_btn_more:
			// 当moreView可见,maskview才可见
			if (moreView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
			} else {
				maskView.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.VISIBLE);
				shareView.setVisibility(View.GONE);
			}
			break;
		// The preference is written first and then read back, so isNightMode holds whatever
		// PreferencesData stores before the theme and pages are refreshed.
		case R.id.submore_night_mode_check:
			PreferencesData.setIsNightMode(this,
					mNightModeCheck.isChecked());
			isNightMode = PreferencesData.getIsNightMode(this);
			initTheme();
			mAdapter.notifyDataSetChanged();
			break;
		// Each font button stores its code, mirrors it in mFontSize and refreshes all pages.
		case R.id.submore_fontsize_small_but:
			PreferencesData.setFontSize(this, SMALL_FONT);
			mFontSize = SMALL_FONT;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.submore_fontsize_normal_but:
			PreferencesData.setFontSize(this, NORMAL_FONT);
			mFontSize = NORMAL_FONT;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.submore_fontsize_big_but:
			PreferencesData.setFontSize(this, BIG_FONT);
			mFontSize = BIG_FONT;
			mAdapter.notifyDataSetChanged();
			break;
		// Only checking hides views; unchecking just saves the choice and changes no view.
		case R.id.submore_hide_menu_check:
			PreferencesData.setIsHideMenu(this,
					mHideMenuCheck.isChecked());
			if (mHideMenuCheck.isChecked()) {
				menuLayout.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
				maskView.setVisibility(View.GONE);
			}
			break;
		case R.id.share_sina_weibo:
			// 新浪微博分享
			if (shareView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			}
			// The text is the link, a newline and the title; the current page's scroll view
			// screenshot is attached as media.
			umSocialService.setShareContent(shareUrl + "\n" + news.getTtitle());
			try {
				umSocialService.setShareMedia(new UMImage(this,
						ScreenShot.takeScreenShot(mScrollView)));
			} catch (OutOfMemoryError e) {
				// 截图失败时只分享文字
				umSocialService.setShareContent("");
				umSocialService.setShareContent(shareUrl + "\n"
						+ news.getTtitle());
			}
			// Code 200 counts as success and calls requestPlusScore with type 2; code -101 adds
			// the no-authorization text to the failure toast, and any other code shows only the
			// number.
			SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					Log.d(TAG, "sinaShare-->ecode=" + eCode);
					if (eCode == 200) {
						Toast.makeText(ArticlesActivity.this,
								getString(R.string.toast_success_share),
								Toast.LENGTH_SHORT).show();
						requestPlusScore(ArticlesActivity.this, 2);
					} else {
						String eMsg = "";
						if (eCode == -101) {
							// 未授权
							eMsg = getString(R.string.toast_no_authorization);
						}
						Toast.makeText(
								ArticlesActivity.this,
								getString(R.string.toast_failed_share) + "["
										+ eCode + "] " + eMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			// The post runs through the social service with this listener, which reports the
			// result by toast.
			umSocialService.postShare(ArticlesActivity.this, SHARE_MEDIA.SINA,
					snsPostListener);
			break;
		case R.id.share_qq_weibo:
			// 腾讯微博分享
			if (shareView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			}
			// This case sets the screenshot with setShareImage, and on success it scores type 4.
			umSocialService.setShareContent(shareUrl + "\n" + news.getTtitle());
			umSocialService.setShareImage(new UMImage(this, ScreenShot
					.takeScreenShot(mScrollView)));
			SocializeListeners.SnsPostListener qqPostListener = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					Log.d(TAG, "sinaShare-->ecode=" + eCode);
					if (eCode == 200) {
						Toast.makeText(ArticlesActivity.this,
								getString(R.string.toast_success_share),
								Toast.LENGTH_SHORT).show();
						requestPlusScore(ArticlesActivity.this, 4);
					} else {
						String eMsg = "";
						if (eCode == -101) {
							// 未授权
							eMsg = getString(R.string.toast_no_authorization);
						}
						Toast.makeText(
								ArticlesActivity.this,
								getString(R.string.toast_failed_share) + "["
										+ eCode + "] " + eMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			umSocialService.postShare(ArticlesActivity.this,
					SHARE_MEDIA.TENCENT, qqPostListener);
			Log.d(TAG, "QQShare");
			break;
		case R.id.share_weixin:
			// 微信
			final String weixinurl = "http://share.newsp.example:8002/android/share.htm?Type="
					+ shareUrlType + "&&id=" + news.getId();
			Log.d(TAG, "weixinurl-->" + weixinurl);
			// shareToWXOrFriend gets true here and false in the friend case; it receives the
			// title, the contents and the link, but no screenshot.
			ActivityUtils.shareToWXOrFriend(ArticlesActivity.this,
					news.getTtitle(), news.getContents(), weixinurl, true);
			// The panel closes after the WeChat call here, as in the friends case; the other
			// share cases close it before sharing.
			if (shareView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			}

			break;
		case R.id.share_friend:
			final String friendUrl = "http://share.newsp.example:8002/android/share.htm?Type="
					+ shareUrlType + "&&id=" + news.getId();
			Log.d(TAG, "weixinurl-->" + friendUrl);
			ActivityUtils.shareToWXOrFriend(ArticlesActivity.this,
					news.getTtitle(), news.getContents(), friendUrl, false);
			if (shareView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			}
			break;
		case R.id.share_qq_zone_2:
			// QQ空间分享
			if (shareView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			}
			// Only the link and a newline are set as text, without the title; success scores type
			// 8.
			umSocialService.setShareContent(shareUrl + "\n");
			umSocialService.setShareImage(new UMImage(this, ScreenShot
					.takeScreenShot(mScrollView)));
			SocializeListeners.SnsPostListener zonePostListener = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					Log.d(TAG, "sinaShare-->ecode=" + eCode);
					if (eCode == 200) {
						Toast.makeText(ArticlesActivity.this,
								getString(R.string.toast_success_share),
								Toast.LENGTH_SHORT).show();
						requestPlusScore(ArticlesActivity.this, 8);
					} else {
						String eMsg = "";
						if (eCode == -101) {
							// 未授权
							eMsg = getString(R.string.toast_no_authorization);
						}
						Toast.makeText(
								ArticlesActivity.this,
								getString(R.string.toast_failed_share) + "["
										+ eCode + "] " + eMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			umSocialService.postShare(ArticlesActivity.this,
					SHARE_MEDIA.QZONE, zonePostListener);
			break;
		case R.id.share_renren:
			// 人人网
			if (shareView.getVisibility() == View.VISIBLE) {
				maskView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
			}
			// Same flow as the QZONE case, posting to SHARE_MEDIA.RENREN; success scores type 9.
			umSocialService.setShareContent(shareUrl + "\n");
			umSocialService.setShareImage(new UMImage(this, ScreenShot
					.takeScreenShot(mScrollView)));
			SocializeListeners.SnsPostListener renrenPostListener = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					Log.d(TAG, "sinaShare-->ecode=" + eCode);
					if (eCode == 200) {
						Toast.makeText(ArticlesActivity.this,
								getString(R.string.toast_success_share),
								Toast.LENGTH_SHORT).show();
						requestPlusScore(ArticlesActivity.this, 9);
					} else {
						String eMsg = "";
						if (eCode == -101) {
							// 未授权
							eMsg = getString(R.string.toast_no_authorization);
						}
						Toast.makeText(
								ArticlesActivity.this,
								getString(R.string.toast_failed_share) + "["
										+ eCode + "] " + eMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			umSocialService.postShare(ArticlesActivity.this,
					SHARE_MEDIA.RENREN, renrenPostListener);
			break;
		default:
			break;
		}

	}

	/***
	 * set the tag of the page
	 * 
	 * @param text
	 */
	public void setPageName(String text) {
		// The view is looked up again on each call.
		mPageNameTev = (TextView) findViewById(R.id.article_content_pagename);
		// Called on every page selection and after the first load to show the current page's name
		// from mPageNameArr.
		mPageNameTev.setText(text);
	}

	/**
	 * 退出该页面返回前一页
	 * 
	 * @return
	 */
	private boolean toBack() {
		// Back closes an open panel first, settings before share; only with neither open does it
		// return RESULT_OK with an empty intent and finish. It always returns true, so onKeyDown
		// reports the back key as handled.
		if (moreView.getVisibility() == View.VISIBLE) {
			maskView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);

		} else if (shareView.getVisibility() == View.VISIBLE) {
			maskView.setVisibility(View.GONE);
			shareView.setVisibility(View.GONE);
		} else {
			Intent intent = new Intent();
			this.setResult(RESULT_OK, intent);
			finish();
		}
		return true;
	}

	/**
	 * request plus the score
	 * 
	 * @param context
	 * @param type
	 */
	public static void requestPlusScore(Context context, int type) {
		// Static, so it needs a context to read the account uid; it posts the uid and type to
		// UserAction.ashx, only logs the reply and ignores failures.
		String uid = AccountsData.getAccountUid(context);
		RequestParams reqParams = RequestParamsHelper.requestJifenAction(uid,
				type);
		HttpUtils.post("UserAction.ashx", reqParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess--->" + content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the bottom bar: hiding it also hides the mask, and showing it
		// closes both panels. Back goes through toBack, and other keys fall to the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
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
			break;
		case KeyEvent.KEYCODE_BACK:
			return toBack();
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Reads mIdArr directly, so the page count and page items follow the latest loader delivery
	 * once notifyDataSetChanged is called.
	 */
	public class ArticlesPageAdapter extends FragmentPagerAdapter {

		public ArticlesPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Called only when the fragment manager holds no fragment for this position's id yet.
			return ArticleFragment.newInstance(mIdArr[position]);
		}

		@Override
		public long getItemId(int position) {
			// Pages are kept by their news id, so a reload that moves the items gives each
			// position the page of its own item.
			return mIdArr[position];
		}

		@Override
		public int getCount() {
			// mIdArr is null before the first delivery, which gives 0 pages.
			return mIdArr == null ? 0 : mIdArr.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged detach each page and attach it again,
			// so setting changes and reloads rebuild the page views.
			return FragmentPagerAdapter.POSITION_NONE;
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The selection arguments bind paper_id and typeId and exclude rows whose type is "TG"; no
		// sort order is given, so page order is the provider's default.
		return new CursorLoader(this, DataProvider.NEWSES_CONTENT_URI,
				DbNews.NewsesDBInfo.PROJECTION,
				"paper_id=? AND type_id=? AND type!=?", new String[] {
						paper_id, typeId, "TG" }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Column 1 is read as the news id and column 5 as the page name, by position in
		// DbNews.NewsesDBInfo.PROJECTION. For example, with ids [7, 9, 12] and currentId 9,
		// currentPage becomes 1.
		int currentPage = 0;
		Log.d(TAG, "currentId-->" + currentId);
		Log.d(TAG, "cursor_count=" + cursor.getCount());
		final int count = cursor.getCount();
		mIdArr = new long[count];
		mPageNameArr = new String[count];
		// Each row is visited by absolute position, so the cursor's starting position does not
		// matter.
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			mIdArr[i] = cursor.getLong(1);
			Log.d(TAG, "id-" + i + "=" + mIdArr[i]);
			if (currentId == mIdArr[i]) {
				currentPage = i;
			}
			mPageNameArr[i] = cursor.getString(5);
		}

		// Only the first load with rows creates the adapter and jumps to the requested article.
		// Later loads only refresh, so the pager keeps the page the reader is on.
		if (mAdapter == null && count > 0) {
			mAdapter = new ArticlesPageAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mAdapter);
			// An offscreen limit of 1 keeps one page on each side of the current page alive.
			mViewPager.setOffscreenPageLimit(1);
			mViewPager.setCurrentItem(currentPage);
			// Favorite state is read for the id of the page shown.
			boolean isFavorite = DbFavorite.isExistsById(ArticlesActivity.this, String.valueOf(mIdArr[currentPage]));
			setHeartBut(isFavorite);
			setPageName(mPageNameArr[currentPage]);
		} else if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Nothing is released here; the arrays copied from the last cursor stay in use.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * 当授权成功返回参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 64132 is passed to the SINA SSO handler's authorizeCallBack, and only
		// when that handler exists; other results are just logged.
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
		Log.d(TAG, "resultCode-->" + resultCode);
		Log.d(TAG, "requestCode-->" + requestCode);
		UMSocialService controller = UMServiceFactory.getUMSocialService(
				"android_test", RequestType.SOCIAL);
		UMSsoHandler sinaSsoHandler = controller.getConfig().getSinaSsoHandler();
		if (sinaSsoHandler != null
				&& requestCode == 64132) {
			Log.d(TAG, "sinaSsoHandler");
			sinaSsoHandler
					.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
