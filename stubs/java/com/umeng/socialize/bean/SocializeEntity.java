/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served: the record of one
 * service that a finished share reports back.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
