/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served: a platform's
 * single sign-on; with no platform client here, a returning authorization is only logged.
 */
package com.umeng.socialize.controller;

import android.content.Intent;
import android.util.Log;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.i("UMSsoHandler", getClass().getSimpleName() + " authorization " + requestCode + "/" + resultCode);
    }
}
