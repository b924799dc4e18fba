/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served: Sina Weibo's
 * single sign-on.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
}
