/*
 * Runs a JDK HttpServer on a free loopback port. Its single root context turns each exchange into
 * a Req, appends it to requests, and replies with whatever answer returns for that request. Tests
 * can replace answer at any time, since it is volatile and read on the server's thread. They read
 * the recorded requests back through paths, or directly under the list's own lock.
 */
package com.tortafen.smartbus.data

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections

/**
 * A tiny HTTP peer on 127.0.0.1 for the data tests: records every request and answers from
 * [answer], which the test sets per path prefix.
 */
class LocalHttpPeer {
    class Req(val method: String, val path: String, val query: String, val headers: Map<String, String>, val body: String)

    val requests: MutableList<Req> = Collections.synchronizedList(mutableListOf())
    @Volatile var answer: (Req) -> Pair<Int, String> = { 200 to "{}" }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { ex ->
            val req = Req(
                ex.requestMethod, ex.requestURI.rawPath, ex.requestURI.rawQuery?.let { "?$it" } ?: "",
                ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") },
                ex.requestBody.readBytes().toString(Charsets.UTF_8)
            )
            requests.add(req)
            val (code, body) = answer(req)
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            // An empty body is sent with length -1, which HttpServer takes to mean no response
            // body; any other body is sent with its exact byte length.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
            ex.close()
        }
        server.start()
    }

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    fun paths(prefix: String) = synchronized(requests) { requests.filter { it.path.startsWith(prefix) } }

    fun stop() = server.stop(0)
}
