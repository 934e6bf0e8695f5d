package com.evriren;

/**
 * The engine's JNI surface: results go to the native engine (libBFG) through these methods,
 * always on the game thread.
 */
public class AMTRoot
{
    public static native void onPurchaseRequestProductInfoFinish(String[] products, String[] titles, String[] prices, boolean[] owns, long finishCallbackAddress);

    public static native void onPurchaseFinish(String[] products, int[] states, String[] data, byte[][] signatures, long finishCallbackAddress);

    public static native void onPurchaseConsumed(String product, boolean status, String reason, long finishCallbackAddress);

    public static native void showMessageBox(String title, String message, int type);

    public static native void onGameCenterLoggedInStatusChanged(boolean loggedIn, boolean cancelled, long finishCallbackAddress);

    public static native void onFacebookResult(boolean success, long finishCallbackAddress, byte[] data, int length);

    public static native void onLocalNotificationReceived(int tag);
}
