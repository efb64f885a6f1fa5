/*
 * Turns a map into a JSON string with Gson and returns an empty string instead of throwing.
 */
package com.dh.ulibrary.common.utils

import com.dh.ulibrary.internal.log.LogUtils
import com.google.gson.Gson

object CodeUtils {

    /**
     * Never throws: a map that can't be written is logged and gives "".
     */
    @JvmStatic
    fun map2JsonSafety(map: Map<String, Any>): String {
        return try {
            // A new Gson is built for each call, and nested lists and maps become JSON arrays and
            // objects.
            Gson().toJson(map)
        } catch (e: Exception) {
            LogUtils.e("map to json error", e)
            ""
        }
    }
}
