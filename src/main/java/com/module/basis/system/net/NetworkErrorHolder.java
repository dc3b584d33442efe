package com.module.basis.system.net;

/**
 * The message of the last API reply (ApiRequest sets it on every call), for screens that show why
 * a call failed.
 */
public class NetworkErrorHolder {
    /**
     * Static and shared by all screens, so it holds only the latest reply and each later call
     * replaces it.
     */
    public static String message;
}
