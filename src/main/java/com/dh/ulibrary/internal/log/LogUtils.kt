/*
 * Writes debug and error messages to the Android log under one fixed tag.
 */
package com.dh.ulibrary.internal.log

import android.util.Log

object LogUtils {

    private const val TAG = "ulibrary"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String, throwable: Throwable) {
        Log.e(TAG, msg, throwable)
    }
}
