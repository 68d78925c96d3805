/*
 * Stand-in for the article API server, which can't be had here. It answers
 * GET api/all/postes?cat_slug=SLUG&page=N with {"current_page":N,"last_page":L,"data":[...]}, paged
 * PER_PAGE at a time from articles.json beside it, where the articles stand under their category
 * slug (a slug it doesn't hold gives empty data), and serves any other path as a file from its folder
 * (images/...), or 404. It listens on 127.0.0.1 at a free port; url is the MAIN_URL to use.
 * HttpServer answers 400 to a raw request line holding the bytes 0x80-0x9F, which some Bengali letters
 * give in UTF-8 (not those of Constants.CATEGORY).
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

class ArticleServer {

    private val dir = File("stubs/server")
    private val all = File(dir, "articles.json").reader().use { Gson().fromJson(it, JsonObject::class.java) }

    /** Each path and query asked for, in order, so a run can see what the app fetched. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        // HttpURLConnection sends the Bengali slug as raw UTF-8, which the server reads as
        // ISO-8859-1; a %-escaped one is decoded as well.
        val raw = String((exchange.requestURI.rawQuery ?: "").toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        val query = URLDecoder.decode(raw, "UTF-8")
        val path = exchange.requestURI.path
        requests.add(if (query.isEmpty()) path else "$path?$query")

        val body = if (path == "/api/all/postes") page(query).toString().toByteArray() else File(dir, path).takeIf { it.isFile }?.readBytes()
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", if (path.endsWith(".png")) "image/png" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun page(query: String): JsonObject {
        val params = query.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val page = params["page"]?.toIntOrNull() ?: 1
        val articles = all.getAsJsonArray(params["cat_slug"]) ?: JsonArray()
        val data = JsonArray()
        articles.drop((page - 1) * PER_PAGE).take(PER_PAGE).forEach { data.add(it) }

        return JsonObject().apply {
            addProperty("current_page", page)
            addProperty("last_page", maxOf(1, (articles.size() + PER_PAGE - 1) / PER_PAGE))
            add("data", data)
        }
    }

    companion object {
        const val PER_PAGE = 4
    }
}
