// Stand-in for the app's server at https://portal.example, which can't be had here: an HTTPS server
// on 127.0.0.1:443 (the JVM's hosts file points portal.example here, see pom.xml) for login, the
// news feed and the article links, each answer computed from the users and news items it is given
// (an item's "appview", where it has one, is the body of its article link).
// Its key is the keystore that the JVM trusts (javax.net.ssl.trustStore).
package portal

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer

import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Collections
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class Portal(private val users: Map<String, String>, private val items: List<Map<String, Any?>>) : AutoCloseable {

    /** Each request's method and path, in the order they came. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val sessions = Collections.synchronizedSet(HashSet<String>())
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)

    init {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        server.createContext("/") { exchange ->
            try {
                respond(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(exchange.requestMethod + " " + path)
        val cookies = exchange.requestHeaders.getFirst("Cookie") ?: ""
        val loggedIn = Regex("JSESSIONID=([\\w-]+)").findAll(cookies).any { it.groupValues[1] in sessions }
        val article = Regex("/benet/applications/\\w+/app/appview/benet/(.+)").matchEntire(path)
        when {
            exchange.requestMethod == "POST" && path.matches(Regex("/portal/applications/\\w+/app/login")) -> {
                val form = String(exchange.requestBody.readBytes()).split('&').associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
                }
                if (form["login"] in users && users[form["login"]] == form["password"]) {
                    val session = UUID.randomUUID().toString()
                    sessions.add(session)
                    val expiry = if (form["rememberMe"] == "on") "; Max-Age=86400" else ""
                    exchange.responseHeaders.add("Set-Cookie", "JSESSIONID=$session; Path=/$expiry")
                    send(exchange, 200, "{}")
                } else {
                    send(exchange, 401, "")
                }
            }
            !loggedIn -> send(exchange, 401, "")
            path.matches(Regex("/benet/applications/\\w+/app/wibbitz")) ->
                send(exchange, 200, Gson().toJson(mapOf("wibbitz" to mapOf("news" to mapOf("item" to items)))))
            article != null -> {
                val item = items.firstOrNull { "news_detail_" + article.groupValues[1] + ".js" in it["url"] as String }
                if (item == null) send(exchange, 404, "")
                else send(exchange, 200, item["appview"] as String?
                    ?: Gson().toJson(mapOf("url" to (item["url"] as String).removePrefix("https://portal.example/benet"))))
            }
            else -> send(exchange, 404, "")
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
