/*
 * Method names handed to IHttpRequest.request as lowercase strings.
 */
package com.dh.ulibrary.common.utils

object Method {

    const val GET = "get"
    const val POST = "post"
}
