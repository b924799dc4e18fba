/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which is not served: the kinds of
 * service.
 */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
