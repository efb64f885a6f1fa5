package com.dh.ulibrary.common.utils

/**
 * Raw response text; HttpHelper parses it and reposts it via mainHandler.
 */
interface IInternalHttpCallback {
    fun onSuccess(data: String)
    fun onFailed(code: Int, msg: String)
}
