/*
 * Shared constants: permission request and result codes, preference keys, and codes for fetch
 * progress. AdsClass compares the ispurchase value with "yes", and TimeServices reads
 * NOTIFICATIO_ON as an int where 1 turns on the daily reminder. The string keys from packageName
 * to purchaseState are purchase field names.
 */
package com.belrotor.slowmotionvideo.utils;

public class ConstantFlag {

    public static final int PERMISSION_REQUEST_CODE=1000;
    public static final int PERMISSION_GRANTED=1001;
    public static final String NOTIFICATIO_ON="notificationon";
    public static final String URI_VIDEO_KEY="UriVideoPath";
    public static final String VIDEO_KEY="VideoPath";
    public static final int ERROR = 2005;
    public static final int FETCH_COMPLETED = 2002;
    public static final int FETCH_STARTED = 2001;
    public static final String ispurchase = "ispurchase";
    public static final String packageName = "packageName";
    public static final String orderId = "orderId";
    public static final String productId = "productId";
    public static final String developerPayload = "developerPayload";
    public static final String purchaseToken = "purchaseToken";
    public static final String purchaseTime = "purchaseTime";
    public static final String purchaseState = "purchaseState";
}
