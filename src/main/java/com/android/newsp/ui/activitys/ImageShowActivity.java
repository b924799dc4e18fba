/*
 * Shows one image full-screen in a zoomable view and lets the user save it as a JPEG.
 * initImageView loads the URL from the "picURL" extra through the shared ImageLoader and shows a
 * progress bar until the bitmap arrives. The loaded bitmap is kept in mBitmap for the save button.
 * A confirmed single tap closes the viewer, and every close goes through finish, which plays a
 * shrink animation.
 */
package com.android.newsp.ui.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.utils.Constant;
import com.android.newsp.views.imagezoom.ImageViewTouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片查看Activity
 */
public class ImageShowActivity extends Activity {
    private static final String TAG = "ImageShowActivity";
    private Button mDownPicBut;
    /**
     * Screen size in pixels, logged when the viewer starts.
     */
    private int reqHeight, reqWidth;
    private ImageViewTouch touchImageView;
    private String picURL = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ProgressBar mProgressBar;
    /**
     * Set only when loading completes. Until then the save button passes null and savePicture does
     * nothing.
     */
    private Bitmap mBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_show);
        touchImageView = (ImageViewTouch) findViewById(R.id.show_touchimage);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mDownPicBut = (Button) findViewById(R.id.down_pic);
        mDownPicBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture(mBitmap);
            }
        });
        initImageView();
        initListener();
    }

    private void initImageView() {
        picURL = getIntent().getStringExtra("picURL");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc()
                .build();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        reqHeight = dm.heightPixels;
        reqWidth = dm.widthPixels;
        Log.d(TAG, "reqHeight=" + reqHeight + ",reqWidth=" + reqWidth);
        // Loaded into the zoom view itself, which fills the screen, so the loader decodes a bitmap
        // of the screen's size; a load without a view of its own is dropped once the loader's
        // stand-in view is collected.
        imageLoader.displayImage(picURL, touchImageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgressBar.setVisibility(View.INVISIBLE);
                // Kept so that savePicture compresses exactly the bitmap now on screen.
                mBitmap = loadedImage;
                touchImageView.setImageBitmap(loadedImage);
                Log.d(TAG, "getScaleType=" + touchImageView.getScaleType().toString());
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initListener() {
        touchImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means no animation for the screen underneath; only image_shrink runs,
        // on every close, the single tap included.
        overridePendingTransition(0, R.anim.image_shrink);
    }

    public void savePicture(final Bitmap bitmap) {
        // A null bitmap, meaning the image has not loaded yet, is ignored without any message.
        if (bitmap != null) {
            new AsyncTask() {
                private ProgressDialog mProgress;

                @Override
                protected void onPreExecute() {
                    mProgress = new ProgressDialog(ImageShowActivity.this);
                    mProgress.setMessage(getString(R.string.image_show_text_1));
                    mProgress.show();
                }

                @Override
                protected void onPostExecute(Object o) {
                    mProgress.cancel();
                    String result = (String) o;
                    // doInBackground returns "success" or null, so a non-empty result is the only
                    // success signal.
                    if (!TextUtils.isEmpty(result)) {
                        Toast.makeText(ImageShowActivity.this, getString(R.string.toast_save_success), 200).show();
                    } else {
                        Toast.makeText(ImageShowActivity.this, getString(R.string.toast_save_failed), 200).show();
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    long time = System.currentTimeMillis();
                    // mkdirs creates any missing parent folders as well; its result is not
                    // checked, and a failure shows up as FileNotFoundException below.
                    File saveDir = new File(Constant.NEWSSAVEPICPATH);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    // Named by the current time in milliseconds and appended directly to the
                    // directory constant, so the constant has to end with a path separator.
                    String jpgName = Constant.NEWSSAVEPICPATH
                            + time + ".jpg";
                    File jpgFile = new File(jpgName);
                    FileOutputStream fosm;
                    try {
                        fosm = new FileOutputStream(jpgFile);
                        // Quality 100 is the highest JPEG setting, so the image loses as little as
                        // possible when saved.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosm);
                        fosm.flush();
                        fosm.close();
                        return "success";
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }
}
