/*
 * Runs the Weibo OAuth2 authorization-code flow inside a WebView and reports the outcome to the
 * caller through setResult. initWebView loads the authorize page built by getFirstRequestUrl.
 * WeiboWebViewClient watches navigations for the fixed redirect URI and hands it to
 * handleRedirectUrl, which extracts the code and calls getAccessTokenByCode. That method POSTs the
 * code with the app key and secret to the access_token endpoint. A parsed reply stores
 * access_token in PreferencesData and finishes with RESULT_OK, while a JSON or network failure
 * finishes with RESULT_CANCELED; ChromeClient only mirrors load progress into the progress bar.
 */
package com.android.newsp.ui.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.net.AsyncHttpClient;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博Oauth认证使用
 */
public class OauthActivity extends Activity {

	private final String TAG = "OauthActivity";

	private LinearLayout mLoadingLayout;
	private ProgressBar mProgressBar;
	private WebView mWebView;

	/**
	 * Authorization endpoint; getFirstRequestUrl appends the query string after a '?'.
	 */
	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_oauth_webview);

		initWebView();
	}

	/**
	 * 初始化并加载WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mLoadingLayout = (LinearLayout) findViewById(R.id.ll_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mWebView = (WebView) findViewById(R.id.mywebview);
		// 隐藏垂直和水平滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Scripts run on the authorize page; the lint warning for this is suppressed on the
		// method.
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebChromeClient(new ChromeClient());
		// Both clients are installed before loadUrl, so the first page load is already observed.
		mWebView.setWebViewClient(new WeiboWebViewClient());
		String url = getFirstRequestUrl();
		mWebView.loadUrl(url);
	}

	/**
	 * 第一次请求需要发送带client_id等各种参数的请求
	 * 
	 * @return 授权页面的URL
	 */
	private String getFirstRequestUrl() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("client_id", Constant.CONSUMER_KEY);
		requestParams.put("response_type", "code");
		// The token request must send this same redirect_uri, as OAuth2 requires the two to match.
		requestParams.put("redirect_uri",
				"https://api.weibo.com/oauth2/default.html");
		requestParams.put("display", "mobile");
		// The query is whatever form RequestParams.toString produces from the four pairs above.
		String url = URL_OAUTH2_ACCESS_AUTHORIZE + "?"
				+ requestParams.toString();
		Log.d(TAG, "getFirstRequestUrl=" + url);
		return url;
	}

	/**
	 * 根据重定向的URL来获取认证的Code
	 * 
	 * @param url
	 */
	private void handleRedirectUrl(String url) {
		Log.d(TAG, "handleRedirectUrl-\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd->" + url);
		// The "code" parameter of the query; a redirect without one (an error, or no query at
		// all) ends here without a token request.
		String code = Uri.parse(url).getQueryParameter("code");

		if (!TextUtils.isEmpty(code)) {
			getAccessTokenByCode(code);
		}
	}

	/**
	 * 登录失败后就返回上一页面，并设置setResult为RESULT_CANCELED
	 */
	private void loginFailure() {
		// setResult comes before finish so the caller receives RESULT_CANCELED.
		Toast.makeText(this, getString(R.string.toast_check_net), 200).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 登录成功后直接返回上一页面
	 */
	private void loginSuccess() {
		// Sets RESULT_OK before finish so the calling activity receives the success result.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 根据授权的Code来获取AccessToken
	 * 
	 * @param code
	 */
	private void getAccessTokenByCode(String code) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("client_id", Constant.CONSUMER_KEY);
		requestParams.put("client_secret", Constant.CONSUMER_SECRET);
		requestParams.put("grant_type", "authorization_code");
		requestParams.put("code", code);
		requestParams.put("redirect_uri",
				"https://api.weibo.com/oauth2/default.html");

		AsyncHttpClient httpClient = new AsyncHttpClient(this);
		httpClient.post("https://api.weibo.com/oauth2/access_token",
				requestParams, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess");
						// A null body leaves the activity open with no result set.
						if (content != null) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// optString does not throw for a missing key, so only malformed
								// JSON reaches the catch branch.
								String access_token = jsonObject
										.optString("access_token");
								// 对access_token进行保存,现存放在preferenceData中
								PreferencesData.setAccessToken(
										OauthActivity.this, access_token);
								loginSuccess();
								Toast.makeText(OauthActivity.this,
										getString(R.string.toast_bind_success),
										200).show();
							} catch (JSONException e) {
								Toast.makeText(
										OauthActivity.this,
										getString(R.string.toast_authorization_failed),
										200).show();
								loginFailure();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.d(TAG, "onFailure---" + error.toString());
						Log.d(TAG, "onFailure---" + content);
						// Network and HTTP errors take the same cancel path as a JSON error.
						loginFailure();
					}
				});
	}

	/**
	 * WebViewClient的子类，用于处理WebView的页面加载
	 * 
	 */
	private class WeiboWebViewClient extends WebViewClient {

		/**
		 * 拦截回调地址，其他链接交给系统默认浏览器打开
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the redirect URI is intercepted; any other link is opened by an external app
			// through ACTION_VIEW.
			if (url.startsWith("https://api.weibo.com/oauth2/default.html")) {
				handleRedirectUrl(url);
			} else {
				// 其他链接使用默认浏览器打开
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent);
			}
			// Returning true in both branches stops the WebView from loading the URL itself.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * 页面开始加载时回调，遇到回调地址则截取授权码并停止加载
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted URL: " + url);
			// 隐藏或显示webView
			if (mLoadingLayout.getVisibility() == View.VISIBLE) {
				mWebView.setVisibility(View.INVISIBLE);
			} else {
				mWebView.setVisibility(View.VISIBLE);
			}

			// Also catches the redirect here, for loads that do not pass through
			// shouldOverrideUrlLoading; stopLoading keeps the redirect page from rendering.
			if (url.startsWith("https://api.weibo.com/oauth2/default.html")) {
				handleRedirectUrl(url);
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		/**
		 * 页面加载完成后会回调这个方法
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);

			// onPageFinished hides the loading layout for good, which flips the visibility check
			// in onPageStarted.
			mWebView.setVisibility(View.VISIBLE);
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 该类只为更新进度条
	 */
	class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d("progress", "\ufffd\ufffd\ufffd\u03aa" + newProgress);
			Log.d("progress", "\ufffd\ufffd\ufffd*100" + newProgress * 100);
			// newProgress runs from 0 to 100 as reported by WebChromeClient.
			mProgressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

}
