/*
 * Builds one OkHttp request from a method, a URL and JSON-encoded header and params, then queues
 * it. The outcome reaches the IInternalHttpCallback on an OkHttp worker thread, not on the main
 * thread. POST sends params verbatim as a JSON body, and every other method turns params into
 * query parameters. Headers are added from each key of the header object in both cases. The return
 * value is "true" as soon as the call is queued, before any response arrives.
 */
package com.dh.ulibrary.common.utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * The default IHttpRequest: sends with OkHttp, asynchronously. header and params are JSON objects
 * or "".
 */
class OkhttpPlugin : IHttpRequest {

    /**
     * One client serves every request made through this plugin instance, so those requests share
     * its connection pool.
     */
    private val client = OkHttpClient()

    override fun request(
        method: String,
        url: String,
        header: String,
        params: String,
        callback: IInternalHttpCallback
    ): String {
        val builder = Request.Builder()
        forEachPair(header) { key, value -> builder.addHeader(key, value) }
        // Any method string other than Method.POST takes the query-parameter path, where the
        // builder keeps its default method, GET.
        if (method == Method.POST) {
            // params goes out unparsed, so "" gives an empty body.
            builder.url(url).post(params.toRequestBody("application/json; charset=utf-8".toMediaType()))
        } else {
            // toHttpUrl throws IllegalArgumentException on a malformed URL, and it does so here on
            // the caller's thread rather than through the callback.
            val urlBuilder = url.toHttpUrl().newBuilder()
            // addQueryParameter percent-encodes each value, so "a b" arrives as a%20b.
            forEachPair(params) { key, value -> urlBuilder.addQueryParameter(key, value) }
            builder.url(urlBuilder.build())
        }

        client.newCall(builder.build()).enqueue(object : Callback {
            // No response at all is -1, the code that ApiException.netIsWork() reads as no network.
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailed(-1, e.message ?: e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once the body is read or the failure is reported.
                response.use {
                    if (it.isSuccessful) {
                        callback.onSuccess(it.body?.string() ?: "")
                    } else {
                        // it.message is the HTTP reason phrase, and it may be empty.
                        callback.onFailed(it.code, it.message)
                    }
                }
            }
        })
        return "true"
    }

    /**
     * Does nothing on "". Otherwise it parses the string as a JSON object, throwing JSONException
     * if it is not one. optString then hands each key's value over as text, so numbers and nested
     * values come through in their string form.
     */
    private fun forEachPair(json: String, action: (String, String) -> Unit) {
        if (json.isEmpty()) return
        val jsonObj = JSONObject(json)
        jsonObj.keys().forEach { action(it, jsonObj.optString(it)) }
    }
}
