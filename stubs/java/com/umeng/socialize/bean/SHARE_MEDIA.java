/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served: the platforms a
 * share goes to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng's own enum lists more platforms.
     */
    SINA, TENCENT, QZONE, RENREN
}
