// Stand-in for the attribution server behind AppPipe's online checks, which can't be had here: an
// HTTP server on this machine's loopback, on a free port, that answers both APIs from its own table
// of installs (advertising id -> utm fields). An id it does not know is organic; the key API
// refuses a wrong key with 403.
package attributionserver

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sdk.checkertraffick.model.SourceResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger

class AttributionServer(private val installs: Map<String, SourceResponse>, private val key: String) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://${server.address.hostString}:${server.address.port}/"
    val requests = AtomicInteger()

    init {
        server.createContext("/keyapp/source") { answer(it, keyed = true) }
        server.createContext("/pfi/source") { answer(it, keyed = false) }
        server.start()
    }

    private fun answer(exchange: HttpExchange, keyed: Boolean) {
        requests.incrementAndGet()
        val query = (exchange.requestURI.rawQuery ?: "").split("&").map { it.split("=", limit = 2) }
            .associate { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
        val (status, body) = if (keyed && query["key"] != key) 403 to """{"error":"wrong key"}"""
        else 200 to Gson().toJson(installs[query["idfa"]] ?: SourceResponse.organic())
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    companion object {
        /** Reads a table of installs: a JSON object from advertising id to utm fields. */
        fun installs(json: String): Map<String, SourceResponse> =
            Gson().fromJson(json, object : TypeToken<Map<String, SourceResponse>>() {}.type)
    }
}
