/*
 * Shows a start screen with a quote, an author and a background picture, then moves on to the home
 * screen. onCreate fills the views from welcome entries stored in the local database, showing one
 * picked at random. When the device has internet, it also fetches fresh entries, which replace the
 * stored ones in the background, so they only show on a later start. A one-second delayed task
 * opens HomeActivity unless the user has already left through the enter button, the jump button or
 * back. The jump button instead opens the prize or article that the chosen entry points to.
 */
package com.android.newsp.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.DbWelcomeInfo;
import com.android.newsp.data.model.WelcomeInfo;
import com.android.newsp.data.model.datalist.WelcomeInfos;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

public class WelcomeActivity extends Activity {

    private final static String TAG = "WelcomeActivity.class";
    private ImageButton mWelcomeBut;
    private TextView mContentTev, mByNameTev;
    private ImageView mBackgroundPic;
    private Button mJumpBut;
    private ArrayList<WelcomeInfo> mWelcomeInfoList;
    /**
     * Static, so all instances share one generator; it only decides which stored entry is shown.
     */
    private static Random rand = new Random();
    /**
     * The entry picked by initWelcomeInfo. It stays null when the database has no entries, and in
     * that case the jump button is hidden, so its click handler never reads it.
     */
    private WelcomeInfo mWelcomeInfo;
    /**
     * Set by the enter and jump buttons, so the delayed jump to home does not start HomeActivity
     * as well; nor does it once the screen was left with back.
     */
    private boolean isEnterInto = false;
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // Caches the background picture in memory and on disc, so the same URL can be served from
        // the cache on a later start.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

        initView();
        // Must run after initView, since it writes into the views found there.
        initWelcomeInfo();

        // The request only refreshes the database; the entry on screen was read before it, so new
        // data appears on a later start.
        if (Utils.hasInternet(this)) {
            requestWelcomeInfo();
        }

        Handler handler = new Handler();
        // Runs on the main thread 1000 ms after onCreate; the check keeps a second activity from
        // being started after the user has already left.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run");
                if (!isEnterInto && !isFinishing()) {
                    Log.d(TAG, "intentToMain");
                    intentToHome();
                }
            }
        }, 1000);
    }

    private void initView() {
        mWelcomeBut = (ImageButton) findViewById(R.id.welcome_into);
        mContentTev = (TextView) findViewById(R.id.welcome_content);
        mByNameTev = (TextView) findViewById(R.id.welcome_author);
        mBackgroundPic = (ImageView) findViewById(R.id.welcome_bg);
        mJumpBut = (Button) findViewById(R.id.but_jump);

        mWelcomeBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEnterInto = true;
                intentToHome();
            }
        });

        mJumpBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEnterInto = true;
                // Type 0 opens the prize detail and type 1 the article; either way the id is
                // passed as a string extra, then this screen finishes.
                int articleOrAwardId = mWelcomeInfo.getArticleOrAwardId();
                Intent intent = new Intent();
                if (mWelcomeInfo.getType() == 0) {
                    intent.setClass(WelcomeActivity.this, PrizesDetailActivity.class);
                    intent.putExtra("prize_id", String.valueOf(articleOrAwardId));
                } else if (mWelcomeInfo.getType() == 1) {
                    intent.setClass(WelcomeActivity.this, DirectArticleActivity.class);
                    intent.putExtra("article_id", String.valueOf(articleOrAwardId));
                }
                startActivity(intent);
                overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
                finish();
            }
        });
    }

    /**
     * Shared by the enter button and the delayed task; finishing here means back from the home
     * screen does not return to the start screen.
     */
    public void intentToHome() {
        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
        finish();
    }

    /**
     * Reads the stored entries; with none, shows the built-in texts and picture and hides the jump
     * button, leaving mWelcomeInfo null.
     */
    private void initWelcomeInfo() {
        mWelcomeInfoList = DbWelcomeInfo.getWelcomeInfoList(this);
        int size = mWelcomeInfoList.size();
        Log.d(TAG, "size=" + size);
        if (size == 0) {
            mContentTev.setText(getString(R.string.welcome_text_1));
            mByNameTev.setText(getString(R.string.welcome_text_2));
            mBackgroundPic.setBackgroundResource(R.drawable.qidong01);
            mJumpBut.setVisibility(View.GONE);
            return;
        }

        // size is at least 1 here, so the index lies in 0..size-1; with 3 stored entries, entry 0,
        // 1 or 2 is shown.
        int randomId = rand.nextInt(size);
        Log.d(TAG, "randomId=" + randomId);
        mWelcomeInfo = mWelcomeInfoList.get(randomId);
        int type = mWelcomeInfo.getType();
        Log.d(TAG, "type=" + type);
        // Only types 0 and 1 have a target for the jump button; any other type hides it.
        if (type == 1 || type == 0) {
            mJumpBut.setVisibility(View.VISIBLE);
            mJumpBut.setTextSize(20);
            if (type == 1) {
                mJumpBut.setText(getString(R.string.welcome_article_text));
            } else {
                mJumpBut.setText(getString(R.string.welcome_award_text));
            }
        } else {
            mJumpBut.setVisibility(View.GONE);
        }
        mContentTev.setText(mWelcomeInfo.getImgName());
        mByNameTev.setText(mWelcomeInfo.getByName());

        Log.d(TAG, mWelcomeInfo.toString());
        // Loads the entry's picture; if loading fails, the built-in picture is set as the
        // background instead.
        ImageLoader.getInstance().displayImage(mWelcomeInfo.getImgUrl(), mBackgroundPic, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.d(TAG, "loadedImage-->" + loadedImage);
                        mBackgroundPic.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mBackgroundPic.setBackgroundResource(R.drawable.qidong01);
                    }
                });
    }

    private void requestWelcomeInfo() {
        RequestParams params = RequestParamsHelper.requestWelcomeInfos();
        HttpUtils.post("GetNewPaper.ashx", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.d(TAG, "onSuccess" + content);
                        final ArrayList<WelcomeInfo> welcomeInfoList = WelcomeInfos.fromJson(content);
                        // A null or empty parse result returns before anything is deleted, so the
                        // stored entries are kept.
                        if (welcomeInfoList == null || welcomeInfoList.size() == 0) {
                            return;
                        }

                        AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... params) {
                                // Delete and insert run in this order on a background thread, so
                                // the database ends up holding only the latest list and the UI
                                // thread is not blocked.
                                int result = DbWelcomeInfo.deleteAll();
                                Log.d(TAG, "result=" + result);
                                DbWelcomeInfo.addWelcomeInfos(WelcomeActivity.this, welcomeInfoList);
                                return null;
                            }
                        };
                        Utils.executeAsyncTask(asyncTask);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failed request only logs; the stored entries stay as they are.
                        Log.d(TAG, "onFailure" + content);
                    }
                });
    }
}
