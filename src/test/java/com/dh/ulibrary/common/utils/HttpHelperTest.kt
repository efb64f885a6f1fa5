/*
 * Runs HttpHelper against a local JDK HttpServer on a free loopback port, recording each request
 * as its method, URI, X-Token header and body. Each test sets status and reply, sends through
 * HttpHelper, and polls with await while idling the main looper so that posted callbacks run. The
 * tests cover the wire format of GET and POST, typed parsing, the way failures map to ApiException
 * codes, and whether a plugin wrapper's answer replaces the default sender.
 */
package com.dh.ulibrary.common.utils

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HttpHelperTest {

    /**
     * Target type for typed parsing: {"name":"apple","count":3} maps to Item("apple", 3).
     */
    data class Item(val name: String, val count: Int)

    /**
     * The callback writes these fields and the polling loop reads them; onMainThread records which
     * thread onSuccess ran on.
     */
    class Result {
        var data: Any? = null
        var error: ApiException? = null
        var onMainThread = false
    }

    /**
     * Appended under its own lock from the server's handler thread and read on the test thread.
     */
    private val seen = mutableListOf<String>()
    private var status = 200
    private var reply = ""
    private lateinit var server: HttpServer
    private lateinit var url: String

    @Before
    fun startServer() {
        // Port 0 lets the OS pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.bufferedReader().readText()
            synchronized(seen) {
                // A missing X-Token header shows as null, which the POST test expects.
                seen += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("X-Token")} $body"
            }
            val bytes = reply.toByteArray()
            // -1 sends no response body, so an empty reply gives an empty 200 response, which the
            // format-error case relies on.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        url = "http://127.0.0.1:${server.address.port}/api"
    }

    @After
    fun stopServer() {
        server.stop(0)
        // Clears the shared wrapper so one test's plugin does not leak into the next.
        HttpHelper.httpPluginWrapper = null
    }

    /**
     * reified T lets the anonymous callback implement IHttpCallback<T> for the requested type.
     */
    private inline fun <reified T> await(send: (IHttpCallback<T>) -> Unit): Result {
        val result = Result()
        send(object : IHttpCallback<T> {
            override fun onSuccess(data: T) {
                result.data = data
                result.onMainThread = Thread.currentThread() == Looper.getMainLooper().thread
            }

            override fun onFailed(apiException: ApiException) {
                result.error = apiException
            }
        })
        val deadline = System.currentTimeMillis() + 10_000
        // Stops at the first result or after ten seconds; on a timeout the Result comes back empty
        // and the assertions fail.
        while (result.data == null && result.error == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Runs whatever has been posted to the main looper, since under Robolectric nothing
            // else runs it.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun getSendsHeaderAndParamsAndDeliversBodyOnMainThread() {
        reply = "plain text"
        val result = await<String> {
            HttpHelper.get(url, mapOf("X-Token" to "abc"), mapOf("q" to "a b", "page" to "2"), it)
        }
        assertEquals("plain text", result.data)
        assertTrue(result.onMainThread)
        // The header becomes X-Token and params become the query in map order; GET sends an empty
        // body, which leaves the trailing space.
        assertEquals(listOf("GET /api?q=a%20b&page=2 abc "), seen)
    }

    @Test
    fun postSendsJsonBodyAndParsesTypedResult() {
        reply = """{"name":"apple","count":3}"""
        // POST keeps params as JSON in the body, so the Int 7 stays a number and the list stays an
        // array.
        val result = await<Item> { HttpHelper.post(url, null, mapOf("id" to 7, "tags" to listOf("x")), it) }
        assertEquals(Item("apple", 3), result.data)
        assertEquals(listOf("POST /api null {\"id\":7,\"tags\":[\"x\"]}"), seen)
    }

    @Test
    fun failuresBecomeApiExceptions() {
        status = 404
        assertEquals(404, await<String> { HttpHelper.get(url, callback = it) }.error!!.code)

        status = 200
        // An empty 200 body cannot be parsed into Item, and it is reported as -1 with the same
        // message as malformed JSON.
        assertEquals(ApiException(-1, "data format error"), await<Item> { HttpHelper.get(url, callback = it) }.error)
        reply = "not json"
        assertEquals(ApiException(-1, "data format error"), await<Item> { HttpHelper.get(url, callback = it) }.error)
        assertEquals(ApiException(-1, "data format error"), await<Item> { HttpHelper.post(url, callback = it) }.error)

        // With the server stopped the connection fails, and that failure is reported as code -1.
        server.stop(0)
        val closed = await<String> { HttpHelper.get(url, callback = it) }.error!!
        assertEquals(-1, closed.code)
        assertFalse(closed.netIsWork())
    }

    @Test
    fun wrapperThatDeclinesFallsBackAndOneThatAnswersKeepsDefaultPluginOut() {
        reply = "from server"
        HttpHelper.httpPluginWrapper = object : IHttpRequest {
            override fun request(method: String, url: String, header: String, params: String, callback: IInternalHttpCallback): String {
                callback.onSuccess("from wrapper")
                return "true"
            }
        }
        // The wrapper answered without contacting the server.
        assertEquals("from wrapper", await<String> { HttpHelper.post(url, callback = it) }.data)

        HttpHelper.httpPluginWrapper = object : IHttpRequest {
            override fun request(method: String, url: String, header: String, params: String, callback: IInternalHttpCallback) = "false"
        }
        // A wrapper that returns "false" leaves the request to the default plugin, which reaches
        // the server.
        assertEquals("from server", await<String> { HttpHelper.get(url, callback = it) }.data)
        // Counted after a real round trip, so a request wrongly sent for the answering wrapper has arrived by then.
        assertEquals(1, seen.size)
    }
}
