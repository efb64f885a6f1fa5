/*
 * Each read of mainHandler builds a new Handler bound to the main looper.
 */
package com.dh.ulibrary.common.utils

import android.os.Handler
import android.os.Looper

val mainHandler: Handler
    get() = Handler(Looper.getMainLooper())
