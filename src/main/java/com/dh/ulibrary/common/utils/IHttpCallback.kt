/*
 * Typed result sink; HttpHelper calls it through mainHandler after parsing.
 */
package com.dh.ulibrary.common.utils

interface IHttpCallback<T> {
    fun onSuccess(data: T)
    fun onFailed(apiException: ApiException)
}
