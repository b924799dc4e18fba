/*
 * Shows one saved News item offline: the title, the paper name with the add time, a body built
 * from the item's content and an optional strip of images. The News arrives in the fragment
 * arguments under "news" and is read in onActivityCreated, after onViewCreated has found the
 * views. Each image, inline or in the strip, opens ImageShowActivity with its URL when tapped.
 */
package com.android.newsp.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.model.News;
import com.android.newsp.ui.activitys.ImageShowActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FavoriteDetailFragment extends BaseFragment {

	private TextView mArticleTitleTev, mHeadNewsInfoTev;
	private LinearLayout mContentLayout, mProgressBar, mRetryLayout, mImageLayout, mArticleContentLayout;
	private Button mRetryBut, jifenBut;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private News mNews;

	/** For the framework, which re-creates the fragment with its arguments. */
	public FavoriteDetailFragment() {
	}

	/**
	 * Stores the item both in the field and in the arguments; onActivityCreated reads it back from
	 * the arguments, so the value survives the framework re-creating the fragment with the empty
	 * constructor.
	 */
	public FavoriteDetailFragment(News news) {
		this.mNews = news;
		Bundle args = new Bundle();
		args.putSerializable("news", news);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_article, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mArticleTitleTev = (TextView) view.findViewById(R.id.article_title_tev);
		mHeadNewsInfoTev = (TextView) view.findViewById(R.id.article_head_newsinfo_tev);
		mContentLayout = (LinearLayout) view.findViewById(R.id.article_content_layout);
		mProgressBar = (LinearLayout) view.findViewById(R.id.progressBar_Layout);
		mRetryLayout = (LinearLayout) view.findViewById(R.id.article_retry_Layout);
		mImageLayout = (LinearLayout) view.findViewById(R.id.article_image_layout);
		mRetryBut = (Button) view.findViewById(R.id.article_retry_but);
		jifenBut = (Button) view.findViewById(R.id.article_btn_jifen);
		mArticleContentLayout = (LinearLayout) view.findViewById(R.id.item_article_content_layout);

		// No network load happens here, so the content is shown at once and the progress area is
		// hidden; jifenBut is hidden as well.
		mContentLayout.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		jifenBut.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mNews = (News) getArguments().getSerializable("news");
		mArticleTitleTev.setText(mNews.getTtitle());
		mHeadNewsInfoTev.setText(mNews.getPaperName() + "  " + mNews.getAddTime());

		// The content is split on "∧": parts starting with "http" are loaded as images and all
		// other parts become text views, in their original order.
		String[] contentArr = mNews.getContents().split("∧");
		// split never returns null, and the array is empty only when the content holds nothing but
		// separators; for example "∧∧" gives length 0, so the raw content is shown as one text
		// view. An empty content gives one empty part, not zero.
		if (contentArr != null && contentArr.length != 0) {
			int length = contentArr.length;
			// Options shared by every inline image: the stub drawable stands in while loading, for
			// an empty URI and on failure, and images are cached in memory and on disc.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_stub).showImageOnFail(R.drawable.ic_stub).cacheInMemory(true).cacheOnDisc(true).build();
			for (int i = 0; i < length; i++) {
				String itemStr = contentArr[i];
				if (itemStr.startsWith("http")) {
					// The inflated view is not attached to its parent; only its ImageView is added
					// to the content layout.
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_detail_news_image, mImageLayout, false);
					ImageView image = (ImageView) view.findViewById(R.id.article_content_image);
					image.setOnClickListener(new ImageClickListener(itemStr));
					imageLoader.displayImage(itemStr, image, options);
					mArticleContentLayout.addView(image);
				} else {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_content_tev, mArticleContentLayout, false);
					TextView contentTev = (TextView) view.findViewById(R.id.article_content_tev);
					contentTev.setText(itemStr);
					mArticleContentLayout.addView(contentTev);
				}
			}
		} else {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_content_tev, mArticleContentLayout, false);
			TextView contentTev = (TextView) view.findViewById(R.id.article_content_tev);
			contentTev.setText(mNews.getContents());
			mArticleContentLayout.addView(contentTev);
		}

		// The no-image preference only governs the image strip below; inline images from the
		// content have already been loaded above.
		if (!PreferencesData.getOpenNoImageMode(getActivity())) {
			if (TextUtils.isEmpty(mNews.getImgName())) {
				mImageLayout.setVisibility(View.GONE);
			} else {
				mImageLayout.setVisibility(View.VISIBLE);
				// Image names are a comma-separated list; each entry is loaded as a URL and added
				// to the strip in order.
				String[] imageArr = mNews.getImgName().split(",");
				DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_stub).showImageOnFail(R.drawable.ic_stub).cacheInMemory(true).cacheOnDisc(true).build();

				for (int i = 0; i < imageArr.length; i++) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_detail_news_image, mImageLayout, false);
					ImageView image = (ImageView) view.findViewById(R.id.article_content_image);
					image.setOnClickListener(new ImageClickListener(imageArr[i]));
					imageLoader.displayImage(imageArr[i], image, options);
					mImageLayout.addView(image);
				}
			}
		} else {
			mImageLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Each image gets its own listener holding its URL, which is passed to ImageShowActivity as
	 * the "picURL" extra.
	 */
	private class ImageClickListener implements View.OnClickListener {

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
