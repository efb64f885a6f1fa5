/*
 * Plays the app's role. An activity registers itself, picks a language from the lang system
 * property, prints one translated string, then fires a GET and a POST at the url property and
 * prints each outcome. The test drives the activity through its lifecycle and keeps idling the
 * main looper until both callbacks have run or thirty seconds pass, so results delivered on the
 * main thread get printed.
 */
package com.dh.ulibrary.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.utils.ApiException
import com.dh.ulibrary.common.utils.HttpHelper
import com.dh.ulibrary.common.utils.IHttpCallback
import com.dh.ulibrary.common.utils.LanguageManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's part, run under Robolectric; it prints and asserts nothing:
 * mvn -B test -Dtest=ExampleRun -Durl=http://127.0.0.1:8000/some.json -Dlang=zh
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    class ExampleActivity : Activity() {

        /**
         * Counts outstanding requests; each callback decrements it once, on success or on failure.
         */
        var pending = 2

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Assigned before update, which reads the activity.
            UsdkInfoManager.getInstance().activity = this
            LanguageManager.instance.update(System.getProperty("lang", LanguageManager.DEFAULT_LANGUAGE))
            println("hello: " + LanguageManager.instance.getString("hello"))

            val url = System.getProperty("url", "http://127.0.0.1:8000/")
            val header = mapOf("X-Token" to "example")
            HttpHelper.get(url, header, mapOf("page" to "1"), printer("get"))
            // POST sends these as a JSON body, keeping 1 as a number and tags as an array, while
            // the GET above sends page as a query parameter.
            HttpHelper.post(url, header, mapOf("page" to 1, "tags" to listOf("a", "b")), printer("post"))
        }

        private fun printer(name: String) = object : IHttpCallback<String> {
            override fun onSuccess(data: String) {
                println("$name: $data")
                pending--
            }

            override fun onFailed(apiException: ApiException) {
                println("$name failed: ${apiException.code} ${apiException.msg}")
                pending--
            }
        }
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 30_000
        while (activity.pending > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
