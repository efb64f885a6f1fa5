package com.dh.ulibrary.common.utils

import android.os.Handler
import android.os.Looper

val getMainHandler: Handler
    get() = Handler(Looper.getMainLooper())
