/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served: a sharing
 * service. A share reports at once to its listener: 200 when there is text or an image to
 * share, NO_CONTENT when there is neither.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    private static final String TAG = "UMSocialService";
    private static final int NO_CONTENT = 40000;

    private final SocializeEntity mEntity;
    private final SocializeConfig mConfig = new SocializeConfig();
    private String mShareContent;
    private UMImage mShareImage;

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(UMImage image) {
        mShareImage = image;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }

    /**
     * No platform is contacted: the context goes unused and the platform appears only in the log
     * line, whereas the SDK posts to the chosen platform and reports that platform's answer.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        int code = TextUtils.isEmpty(mShareContent) && mShareImage == null ? NO_CONTENT : 200;
        Log.i(TAG, "share to " + platform + ": " + mShareContent + " -> " + code);
        listener.onComplete(platform, code, mEntity);
    }

    /**
     * Only logs here, while the SDK's openUserCenter opens its user-centre screen.
     */
    public void openUserCenter(Context context, int flags) {
        Log.i(TAG, "user centre of " + mEntity.descriptor);
    }
}
