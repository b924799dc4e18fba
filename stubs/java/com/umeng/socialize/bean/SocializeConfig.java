/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served: a service's
 * configuration, keeping the single sign-on handlers set on it.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private UMSsoHandler mSinaSsoHandler;
    private final List<UMSsoHandler> mSsoHandlers = new ArrayList<UMSsoHandler>();

    public void setSinaSsoHandler(UMSsoHandler handler) {
        mSinaSsoHandler = handler;
    }

    public UMSsoHandler getSinaSsoHandler() {
        return mSinaSsoHandler;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.add(handler);
    }
}
