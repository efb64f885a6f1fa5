/*
 * Request failure; code -1 makes netIsWork false, and any other code makes it true.
 */
package com.dh.ulibrary.common.utils

data class ApiException(val code: Int, val msg: String) {

    fun netIsWork(): Boolean {
        return code != -1
    }
}
