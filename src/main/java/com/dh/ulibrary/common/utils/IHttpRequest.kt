/*
 * Transport contract; if a wrapper returns "false", HttpHelper retries the request on httpPlugin.
 */
package com.dh.ulibrary.common.utils

interface IHttpRequest {
    fun request(
        method: String,
        url: String,
        header: String,
        params: String,
        callback: IInternalHttpCallback
    ): String
}
