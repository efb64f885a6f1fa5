/*
 * Routes GET and POST requests through a swappable transport and hands typed results back via
 * mainHandler. get and post try httpPluginWrapper first when it is set; if that call returns the
 * string "false", the same request is sent again on httpPlugin, which is OkhttpPlugin by default.
 * getInternal and postInternal convert the header and params/body maps to strings, and on success
 * read the callback's declared type argument. They either pass the raw text through or parse it
 * with Gson, and turn parse failures into ApiException code -1. Transport failures are wrapped in
 * an ApiException that keeps the plugin's code and message.
 */
package com.dh.ulibrary.common.utils

import com.dh.ulibrary.internal.log.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.ParameterizedType

object HttpHelper {

    /**
     * When non-null, every get and post is tried here first; each assignment is logged.
     */
    @JvmStatic
    var httpPluginWrapper: IHttpRequest? = null
        set(value) {
            field = value
            LogUtils.d("设置了 wrapper")
        }

    /**
     * Fallback transport, and the only one used while the wrapper is null.
     */
    @JvmStatic
    var httpPlugin: IHttpRequest = OkhttpPlugin()

    @JvmStatic
    val addressMap = mutableMapOf<String, String>()

    fun <T> get(
        url: String,
        header: Map<String, String>? = null,
        params: Map<String, String>? = null,
        callback: IHttpCallback<T>
    ) {
        httpPluginWrapper.let { mWrapper ->
            if (mWrapper != null) {
                LogUtils.d("wrapper 不为空")
                // Only the exact return value "false" triggers the second attempt on httpPlugin;
                // any other return value ends the call here.
                if (getInternal(mWrapper, url, header, params, callback) == "false") {
                    LogUtils.d("wrapper 不为空，但是 C# return false")
                    getInternal(httpPlugin, url, header, params, callback)
                }
            } else {
                LogUtils.d("wrapper 为空")
                getInternal(httpPlugin, url, header, params, callback)
            }
        }
    }

    fun <T> post(
        url: String,
        header: Map<String, String>? = null,
        body: Map<String, Any>? = null,
        callback: IHttpCallback<T>
    ) {
        httpPluginWrapper.let { mWrapper ->
            if (mWrapper != null) {
                LogUtils.d("wrapper 不为空")
                // Same fallback rule as get: only an exact "false" return repeats the request on
                // httpPlugin.
                if (postInternal(mWrapper, url, header, body, callback) == "false") {
                    LogUtils.d("wrapper 不为空，但是 C# return false")
                    postInternal(httpPlugin, url, header, body, callback)
                }
            } else {
                LogUtils.d("wrapper 为空")
                postInternal(httpPlugin, url, header, body, callback)
            }
        }
    }


    private fun <T> getInternal(
        httpPlugin: IHttpRequest,
        url: String,
        header: Map<String, String>? = null,
        params: Map<String, String>? = null,
        callback: IHttpCallback<T>
    ): String {

        // Null maps become empty strings; non-null maps go through CodeUtils.map2JsonSafety.
        val header2JsonString: String = header?.let { CodeUtils.map2JsonSafety(it) } ?: ""
        val params2JsonString: String = params?.let { CodeUtils.map2JsonSafety(it) } ?: ""

        // Returns the plugin's own status string unchanged so get and post can compare it with
        // "false".
        return httpPlugin.request(Method.GET, url, header2JsonString, params2JsonString,
            object : IInternalHttpCallback {
                override fun onSuccess(data: String) {
                    // Results are posted through mainHandler rather than run on the plugin's
                    // calling thread.
                    mainHandler.post {
                        // 根据回调的泛型参数决定解析方式：String 直接返回，其他类型用 Gson 解析

                        val genericType = callback.javaClass.genericInterfaces[0] as ParameterizedType
                        // The type comes from the first interface declared by the callback's
                        // class, e.g. object : IHttpCallback<UserInfo> yields UserInfo; if that
                        // first interface is not a parameterized type, the cast above throws.
                        val genericClazz = genericType.actualTypeArguments[0]

                        // String callbacks receive the raw response text untouched, even when it
                        // is empty.
                        if (genericClazz == String::class.java) {
                            callback.onSuccess(data as T)
                        } else {
                            // Gson yields null for empty input and throws on malformed JSON; both are
                            // reported as code -1.
                            val bean: Any? = try {
                                // Uses the Type overload, so targets such as List<UserInfo> keep
                                // their element type.
                                Gson().fromJson<Any>(data, genericClazz)
                            } catch (e: JsonParseException) {
                                null
                            }
                            if (bean == null) {
                                callback.onFailed(ApiException(-1, "data format error"))
                            } else {
                                callback.onSuccess(bean as T)
                            }
                        }

                    }
                }

                // The plugin's code and message pass straight through; a code of -1 makes
                // netIsWork false.
                override fun onFailed(code: Int, msg: String) {
                    mainHandler.post { callback.onFailed(ApiException(code, msg)) }
                }
            })
    }

    private fun <T> postInternal(
        httpPlugin: IHttpRequest,
        url: String,
        header: Map<String, String>? = null,
        body: Map<String, Any>? = null,
        callback: IHttpCallback<T>
    ): String {

        // Body values may be of any type, unlike GET params, which are strings only.
        val header2JsonString = header?.let { CodeUtils.map2JsonSafety(it) } ?: ""
        val body2JsonString = body?.let { CodeUtils.map2JsonSafety(it) } ?: ""

        return httpPlugin.request(Method.POST, url, header2JsonString, body2JsonString,
            object : IInternalHttpCallback {
                // Response handling mirrors getInternal: raw text for String, Gson for other
                // types, and a parse failure becomes code -1.
                override fun onSuccess(data: String) {
                    mainHandler.post {
                        // 根据回调的泛型参数决定解析方式：String 直接返回，其他类型用 Gson 解析

                        val genericType = callback.javaClass.genericInterfaces[0] as ParameterizedType
                        val genericClazz = genericType.actualTypeArguments[0]

                        if (genericClazz == String::class.java) {
                            callback.onSuccess(data as T)
                        } else {
                            val bean: Any? = try {
                                Gson().fromJson<Any>(data, genericClazz)
                            } catch (e: JsonParseException) {
                                null
                            }
                            if (bean == null) {
                                callback.onFailed(ApiException(-1, "data format error"))
                            } else {
                                callback.onSuccess(bean as T)
                            }
                        }
                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    mainHandler.post { callback.onFailed(ApiException(code, msg)) }
                }
            })
    }
}
