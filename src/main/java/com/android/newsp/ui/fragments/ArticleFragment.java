/*
 * Shows one news article read from the local database by id and adds two server actions to it. A
 * background task loads the record, then fills the page: "∧"-separated pieces of the body become
 * text paragraphs or inline images, a comma-separated list of image addresses fills a separate
 * image strip, and parsed callback entries become call buttons. The points button and the call
 * buttons post to the same server endpoint and report the reply in dialogs or toasts. mNews is set
 * only when loading finishes and is read later by the points handler. The static Constant.No_STAR
 * flag is shared with the star check that decides whether the button shows.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.NewSpApplication;
import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.model.Callback;
import com.android.newsp.data.model.News;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.activitys.ImageShowActivity;
import com.android.newsp.ui.activitys.InviteFriendActivity;
import com.android.newsp.ui.activitys.JifenExchangeActivity;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.utils.Constant;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleFragment extends BaseFragment {
	private static final String TAG = "ArticleFragment";
	
	private ScrollView mScrollView;
	private TextView mArticleTitleTev;
	private TextView mHeadNewsInfoTev;// 头行新闻信息Tev
	private LinearLayout mArticleContentLayout;
	private LinearLayout mCallLayout;
	private LinearLayout mContentLayout;
	private LinearLayout mProgressLayout;
	private LinearLayout mRetryLayout;
	private LinearLayout mImageLayout;
	private Button mRetryBut;
	private Button jifenBut;

	private News mNews;

	/**
	 * Font-size preference values. 0, 1 and 2 map to 17, 19 and 22 sp for paragraph text. Any
	 * other stored value leaves the size set in the item layout.
	 */
	private final static int SMALL_FONT = 0;// 字体
	private final static int NORMAL_FONT = 1;
	private final static int BIG_FONT = 2;

	/**
	 * Shared image loader instance, used both for inline body images and for the image strip.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The id is stored in the arguments under "id" and read back in onActivityCreated, so it is
	 * still there when the fragment is recreated from its arguments.
	 */
	public static ArticleFragment newInstance(long id) {
		ArticleFragment fragment = new ArticleFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_article, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mArticleTitleTev = (TextView) view.findViewById(R.id.article_title_tev);
		mHeadNewsInfoTev = (TextView) view.findViewById(R.id.article_head_newsinfo_tev);
		mContentLayout = (LinearLayout) view
				.findViewById(R.id.article_content_layout);
		mProgressLayout = (LinearLayout) view.findViewById(R.id.progressBar_Layout);
		mRetryLayout = (LinearLayout) view
				.findViewById(R.id.article_retry_Layout);
		mImageLayout = (LinearLayout) view.findViewById(R.id.article_image_layout);
		mRetryBut = (Button) view.findViewById(R.id.article_retry_but);
		
		// The points button starts with the visibility set in the layout; the star check after
		// loading decides whether it is shown.
		jifenBut = (Button) view.findViewById(R.id.article_btn_jifen);
		
		
		mCallLayout = (LinearLayout) view.findViewById(R.id.call_layout);
		
		mScrollView = (ScrollView) view.findViewById(R.id.content_scorllview);

		mArticleContentLayout = (LinearLayout) view.findViewById(R.id.item_article_content_layout);
		
		// A guest is asked to log in and nothing is sent; a logged-in user posts a points request
		// for the account.
		jifenBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交服务器收藏分享加积分
				if (!AccountsData.isLogin(getActivity())) {
					HandyDialog.createDefaultDialog(getActivity(), null, getActivity().getString(R.string.article_fragment_text_1), getActivity().getString(R.string.article_fragment_text_2), getActivity().getString(R.string.article_fragment_text_3), 
							new HandyDialog.OnDialogButtonClickListener() {
						@Override
						public void onOkButtonClick() {
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
						}
						
						@Override
						public void onCancelButtonClick() {
						}
					});
				} else {
					// Action code 3 and the account uid are the only inputs to the points request.
					RequestParams params = RequestParamsHelper.requestJifenAction(AccountsData.getAccountUid(getActivity()), 3);
					HttpUtils.post("UserAction.ashx", params, new AsyncHttpResponseHandler() {
						private ProgressDialog dialog;

						@Override
						public void onStart() {
							// show loading dialog
							dialog = new ProgressDialog(getActivity());
							dialog.setMessage(getActivity().getString(R.string.article_fragment_text_8));
							dialog.show();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							dialog.cancel();
							// Any non-null reply hides the button, whatever its result, so points
							// can be requested once per page view.
							if (content != null) {
								if (jifenBut.getVisibility() == View.VISIBLE) {
									jifenBut.setVisibility(View.GONE);
								}
								try {
									JSONObject jsonObject = new JSONObject(content);
									// optInt gives 0 when "Result" is missing or not a number, so
									// such a reply takes the same branch as a refusal.
									int status = jsonObject.optInt("Result");
									if (status == 1) {
										//数据库记录该新闻已加过积分
										final DbNews dbNews  = new DbNews(NewSpApplication.getSafeContext());
										new AsyncTask() {
											@Override
											protected Object doInBackground(Object... params) {
												// Runs on a worker thread and reads mNews, which
												// onPostExecute set before the button could be
												// shown.
												dbNews.updateWithDB(mNews.getId(), "-1");
												return null;
											}
										}.execute();
										// The dialog is shown right away and does not wait for the
										// database write to finish; not once the article was left.
										if (getActivity() != null) {
											showJifenDialog();
										}
									} else {
										//邀请好友弹出框
										Constant.No_STAR = true;
										if (getActivity() != null) {
											HandyDialog.createDefaultDialog(getActivity(), null, getActivity().getString(R.string.article_fragment_text_4), getActivity().getString(R.string.article_fragment_text_5), getActivity().getString(R.string.article_fragment_text_6), 
													new HandyDialog.OnDialogButtonClickListener() {
												
												@Override
												public void onOkButtonClick() {
													Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
													startActivity(intent);
												}
												
												@Override
												public void onCancelButtonClick() {
												}
											});
										}
									}
									
								} catch (JSONException e) {
									// A reply that is not valid JSON gets the same toast as an
									// empty reply.
									e.printStackTrace();
									if (getActivity() != null) {
										Toast.makeText(getActivity(), getActivity().getString(R.string.article_fragment_text_7), 200).show();
									}
								}
							} else if (getActivity() != null) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.article_fragment_text_7), 200).show();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							dialog.cancel();
							// As in onSuccess, a detached activity gets no toast; the progress
							// dialog is still cancelled first.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), getActivity().getString(R.string.toast_check_net), 200).show();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Returns null until the load task has finished.
	 */
	public News getNews() {
		return mNews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set by newInstance; getLong gives 0 if the key is absent.
		final long id = getArguments().getLong("id");

		final DbNews dbNews = new DbNews(getActivity());
		boolean isNightMode = PreferencesData.getIsNightMode(getActivity());
		// This runs before the load task executes; the paragraphs it adds are colored once they are
		// in place, at the end of onPostExecute.
		changeTheme(isNightMode);
		
		// Shows the progress layout, queries the database off the main thread, then builds every
		// part of the page on the main thread.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mContentLayout.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected Object doInBackground(Object... params) {
				// The query result is handed unchanged to onPostExecute and cast to News there.
				return dbNews.query(id);
			}

			@Override
			protected void onPostExecute(Object result) {
				// A page that was left before its news loaded has nothing to show it in.
				if (getActivity() == null) {
					return;
				}
				// 数据加载完成后，显示控件,隐藏Progress Bar
				mContentLayout.setVisibility(View.VISIBLE);
				mProgressLayout.setVisibility(View.GONE);

		

				News news = (News) result;
				mNews = news;

				mArticleTitleTev.setText(news.getTtitle());
				mHeadNewsInfoTev.setText(news.getPaperName() + "  " + news.getAddTime());

				String contents = news.getContents();

				// Example: a body of "first paragraph∧(a piece starting with http)∧second
				// paragraph" splits into three pieces, shown as text, image and text. An empty
				// body splits into one empty piece and gives one empty paragraph.
				String[] contentsArray = contents.split("∧");

				// split drops trailing empty pieces, so a length of 0 happens only when the body
				// consists of separators alone.
				if (contentsArray == null || contentsArray.length == 0) {
					// 没有分段时整段内容显示在一个TextView中
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View contentTevView = inflater.inflate(R.layout.item_news_content_tev, mArticleContentLayout,false);
					
					TextView contentTev = (TextView) contentTevView.findViewById(R.id.article_content_tev);
					int fontSize = PreferencesData.getFontSize(getActivity());
					// Same font mapping as in the paragraph loop below.
					switch (fontSize) {
					case SMALL_FONT:
						contentTev.setTextSize(17);//17sp
						break;
					case NORMAL_FONT:
						contentTev.setTextSize(19);//19sp
						break;
					case BIG_FONT:
						contentTev.setTextSize(22);//22sp
						break;
					default:
						break;
					}
					contentTev.setText(news.getContents());
					mArticleContentLayout.addView(contentTev);
				} else {
					int count = contentsArray.length;
					// While an image loads, and for an empty or failed address, the stub drawable
					// is shown. Images are cached in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_stub).showImageOnFail(R.drawable.ic_stub).cacheInMemory(true).cacheOnDisc(true).build();

					for (int i = 0; i < count; i++) {
						String itemStr = contentsArray[i];
						// Only a prefix check is done. A paragraph whose text starts with "http"
						// is loaded as an image.
						if (itemStr.startsWith("http")) {
							LayoutInflater inflater = LayoutInflater
									.from(getActivity());
							View imageView = inflater.inflate(
									R.layout.view_detail_news_image,
									mImageLayout, false);
							ImageView image = (ImageView) imageView
									.findViewById(R.id.article_content_image);
							// Tapping an inline image opens it full screen.
							image.setOnClickListener(new ImageClickListener(itemStr));
							imageLoader.displayImage(itemStr, image, options);
							mArticleContentLayout.addView(image);
							 
						} else {
							LayoutInflater inflater = LayoutInflater
									.from(getActivity());
							View contentTevView = inflater.inflate(
									R.layout.item_news_content_tev,
									mArticleContentLayout, false);
							TextView contentTev = (TextView) contentTevView
									.findViewById(R.id.article_content_tev);
							int fontSize = PreferencesData
									.getFontSize(getActivity());
							switch (fontSize) {
							case SMALL_FONT:
								contentTev.setTextSize(17);// 17sp
								break;
							case NORMAL_FONT:
								contentTev.setTextSize(19);// 19sp
								break;
							case BIG_FONT:
								contentTev.setTextSize(22);// 22sp
								break;
							default:
								break;
							}

							contentTev.setText(itemStr);
							mArticleContentLayout.addView(contentTev);
						}
					}
				}
				// This second call recolors the paragraphs added above. The first call ran while
				// the layout had no paragraphs.
				changeTheme(isNightMode);
				
				
				// The button is shown only when stars is exactly "1". Any other value, and an
				// empty value, hides it.
				if (!Constant.No_STAR) {					
					String stars = news.getStars();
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
				
				// In no-image mode the strip stays hidden and no image is requested. Inline body
				// images are still loaded above.
				boolean isOpenNoImageMode = PreferencesData.getOpenNoImageMode(getActivity());
				if (!isOpenNoImageMode) {
					if (TextUtils.isEmpty(news.getImgName())) {
						mImageLayout.setVisibility(View.GONE);
					} else {
						mImageLayout.setVisibility(View.VISIBLE);
						// Example: "a,b" gives two images. An empty piece such as the middle one
						// in "a,,b" is passed as an empty address and shows the stub.
						String[] imageNames = news.getImgName().split(",");
						if (imageNames == null || imageNames.length == 0) {
						} else {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.ic_stub)
							.showImageForEmptyUri(R.drawable.ic_stub).showImageOnFail(R.drawable.ic_stub).cacheInMemory(true).cacheOnDisc(true).build();
							

							// Each strip image is passed to the loader and opens full screen when
							// tapped, like the inline images.
							for (int i = 0; i < imageNames.length; i++) {
								LayoutInflater inflater = LayoutInflater.from(getActivity());
								View imageView = inflater.inflate(R.layout.view_detail_news_image, mImageLayout,false);
								ImageView image = (ImageView) imageView.findViewById(R.id.article_content_image);
								image.setOnClickListener(new ImageClickListener(imageNames[i]));
								imageLoader.displayImage(imageNames[i], image, options);
								mImageLayout.addView(image);
							}
						}
					}
				} else {
					mImageLayout.setVisibility(View.GONE);
				}


				//显示免费通话按钮列表 
				//CallbackList
				
				String callbackStr = news.getCallListStr();
				Log.d(TAG + "Callback", "CallbackStr--" + callbackStr);
				// Parsing of the callback string is left to News.getToCallList. A null or empty
				// list adds no buttons.
				List<Callback> callbackList = News.getToCallList(callbackStr);
				if (callbackList == null || callbackList.size() == 0) { 
				} else {
					for (int i=0; i<callbackList.size(); i++) {
						final Callback callback = callbackList.get(i);
						// Inflated without a parent and then appended to mCallLayout, one row per
						// callback entry, in list order.
						View view = getActivity().getLayoutInflater().inflate(R.layout.view_callback_button, null);
						LinearLayout button = (LinearLayout) view.findViewById(R.id.call_button);
						TextView textview = (TextView) view.findViewById(R.id.text);
						textview.setText(callback.Title);
						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// With no connection only a toast is shown. A guest types a phone
								// number; a logged-in user confirms the account uid as the number.
								if (Utils.hasInternet(getActivity())) {
									if (!AccountsData.isLogin(getActivity()))  {
										View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.view_edit_dialog, null);
										final Dialog dialog = new Dialog(getActivity(), R.style.Handy_Dialog_Theme);
										dialog.setContentView(textEntryView);
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
										
										final EditText editText = (EditText) textEntryView.findViewById(R.id.edit1);
										// Limits the keyboard to digits; the length check is done
										// on OK.
										editText.setInputType(InputType.TYPE_CLASS_NUMBER);
										
										textEntryView.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												String phone = editText.getText().toString();
												// Exactly 11 characters are needed. For example, a
												// 10-digit entry gets the toast and the dialog stays
												// open for correction.
												if (TextUtils.isEmpty(phone) || phone.length() != 11) {
													Toast.makeText(getActivity(), getActivity().getString(R.string.article_fragment_text_13), 200).show();
													return;
												} else {
													// The input dialog stays open after the request is
													// sent; cancel, Back or a touch outside closes it.
													requestCallback(phone, callback);
												}
											}
										});
										
										textEntryView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
									} else {
										// The account uid is shown in the message and used as the
										// phone number when confirmed.
										HandyDialog.createDefaultDialog(getActivity(), getActivity().getString(R.string.article_fragment_text_9), getActivity().getString(R.string.article_fragment_text_10) + AccountsData.getAccountUid(getActivity()), new HandyDialog.OnDialogButtonClickListener() {
											
											@Override
											public void onOkButtonClick() {
												String phone = AccountsData.getAccountUid(getActivity());
												requestCallback(phone, callback);
											}
											
											@Override
											public void onCancelButtonClick() {
											}
										});
										
									
									}
								} else {
									Toast.makeText(getActivity(), getString(R.string.toast_check_net), 200).show();										
								}
							}
						});
						mCallLayout.addView(view);
					}
	
				}
			}

		};
		task.execute();

	}
	/**
	 * 改变文章页面字体背景，或者按照夜间模式
	 * @param isNightMode
	 */
	public void changeTheme(boolean isNightMode) {
		// Colors the scroll background, the title, the info line and every TextView child of the
		// body layout. It reads only children present at call time, so it has to run again after
		// paragraphs are added.
		if (isNightMode) {
			mScrollView.setBackgroundResource(R.drawable.bg_con_bg);
			mArticleTitleTev.setTextColor(getResources().getColor(R.color.font_color_night_mode));
			
			int childCount = mArticleContentLayout.getChildCount();
			Log.d(TAG, "childCount=" + childCount);
			for (int i=0; i<childCount; i++) {
				View view = mArticleContentLayout.getChildAt(i);
				// Body children can be ImageViews from inline images; only TextViews are
				// recolored.
				if (view instanceof TextView) {
 					TextView textView = (TextView) view;
 					textView.setTextColor(getResources().getColor(R.color.font_color_night_mode));
				}
			}
			mHeadNewsInfoTev.setTextColor(getResources().getColor(R.color.font_color_night_mode));
			
		} else {
			mScrollView.setBackgroundResource(R.drawable.bg_watchnews_fragment);
			mArticleTitleTev.setTextColor(getResources().getColor(R.color.article_title_color_1));
			
			int childCount = mArticleContentLayout.getChildCount();
			Log.d(TAG, "childCount=" + childCount);
			for (int i=0; i<childCount; i++) {
				View view = mArticleContentLayout.getChildAt(i);
				//有可能是图片view 转为textView类型是非法的
				if (view instanceof TextView) {										 
					TextView textView = (TextView) view;
					textView.setTextColor(getResources().getColor(R.color.article_content_color_1));
				}
			}
			mHeadNewsInfoTev.setTextColor(getResources().getColor(R.color.alawy_black2));
		}
	
	}

	/**
	 * 显示积分兑换的Dialog
	 */
	private void showJifenDialog() {
		
		// Explains the points award and offers a link to the exchange page.
		final Dialog dialog = new Dialog(getActivity(), R.style.NewSpDialog);
		View jifenView = getActivity().getLayoutInflater().inflate(R.layout.view_jifen, null);
		
		Button seeBut = (Button) jifenView.findViewById(R.id.see_jifen_but);
		Button okBut = (Button) jifenView.findViewById(R.id.jifen_ok_but);
		
		// Opening the exchange page leaves this dialog open, so it is still there on return.
		seeBut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//跳转到积分兑换页面
				Intent intent = new Intent(getActivity(), JifenExchangeActivity.class);
				startActivity(intent);
			}
		});
		
		// OK, a touch outside or Back closes the dialog.
		okBut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(jifenView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * 提交订单,回拨电话
	 * 
	 * userPhone 用户电话
	 * Callback 拨打电话
	 */
	private void requestCallback(final String userPhone, final Callback callback) {
		// Sends the user's phone together with the callback entry's number, key and key id.
		RequestParams params = RequestParamsHelper.requestCallback(userPhone, callback.MobileNum, callback.Key, callback.KeyId);
		Log.d("ArticleFragment", userPhone + "," + callback.MobileNum + "," + callback.Key + "," + callback.KeyId);

		// Same endpoint as the points request; the parameters decide which action the server runs.
		HttpUtils.post("UserAction.ashx", params, new AsyncHttpResponseHandler() {
			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				// Shown for the length of the request and cancelled in both onSuccess and
				// onFailure.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getActivity().getString(R.string.article_fragment_text_15));
				progressDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				progressDialog.cancel();
				// The server's "result" string is shown to the user as is. An empty reply, or one
				// after the article was left, is ignored and produces no message.
				if (!TextUtils.isEmpty(response) && getActivity() != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// optString gives an empty string when "result" is missing, so such a
						// reply shows an empty toast.
						String result = jsonObject.optString("result");
						Toast.makeText(getActivity(), result, 200).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), getActivity().getString(R.string.article_fragment_text_16), 200).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// 提交失败
				progressDialog.cancel();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.article_fragment_text_16), 200).show();
				}
			}
		});

	}

	/**
	 * 图片加载类的监听,当集合里面的图片被点击以后 全屏显示
	 */
	private class ImageClickListener implements OnClickListener {
		/**
		 * Address captured when the listener is built, one listener per image. It is passed to the
		 * viewer under "picURL".
		 */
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
