// Stand-in for the delivery server the app talks to, which cannot be had here. A small working
// HTTP server on a loopback port, in memory, seeded from delivery-seed.json beside this file. It
// serves only the calls the app makes: sessions by cookie, 401 with {"message"} without one,
// filtered lists, computed counts, the status chain, stored uploads served back under /uploads/.
// Tests and the start command point the app's fixed address at it through http.proxyHost/Port.
package deliverystub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class DeliveryServerStub private constructor(private val server: HttpServer) {

    class Upload(val contentType: String, val bytes: ByteArray)

    private class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

    private class Failure(val code: Int, message: String) : Exception(message)

    private val seed = JSONObject(
        javaClass.getResourceAsStream("/delivery-seed.json")!!.bufferedReader().use { it.readText() },
    )
    val accounts = LinkedHashMap<String, JSONObject>()
    val emergency = HashMap<String, JSONObject>()
    val deliveries = ArrayList<JSONObject>()
    val proofPhotos = ArrayList<JSONObject>()
    val chat = ArrayList<JSONObject>()
    val uploads = ConcurrentHashMap<String, Upload>()
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    private val sessions = ConcurrentHashMap<String, String>()

    val port: Int get() = server.address.port

    init {
        val images = seed.getJSONObject("images")
        for (name in images.keys()) uploads["/uploads/seed/$name"] = Upload("image/png", png(images.getString(name)))
        val list = seed.getJSONArray("accounts")
        for (i in 0 until list.length()) {
            val a = list.getJSONObject(i)
            accounts[a.getString("driver_id")] = a
            emergency[a.getString("driver_id")] = a.optJSONObject("emergency") ?: JSONObject()
            a.remove("emergency")
        }
        seed.getJSONArray("deliveries").let { d -> for (i in 0 until d.length()) deliveries.add(d.getJSONObject(i)) }
        seed.getJSONArray("chat").let { c -> for (i in 0 until c.length()) chat.add(c.getJSONObject(i).put("id", i + 1)) }
        server.createContext("/") { ex -> handle(ex) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Drops every session, as a server restart or expiry would. */
    fun forgetSessions() = sessions.clear()

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val query = parseQuery(ex.requestURI.rawQuery)
            requests.add("${ex.requestMethod} $path${ex.requestURI.rawQuery?.let { "?$it" } ?: ""}")
            val body = ex.requestBody.use { it.readBytes() }
            if (ex.requestMethod == "GET" && path.startsWith("/uploads/")) {
                val file = uploads[path] ?: return send(ex, 404, "text/plain", "not found".toByteArray())
                return send(ex, 200, file.contentType, file.bytes)
            }
            val reply = try {
                synchronized(this) { route(ex, path, query, body) }
            } catch (f: Failure) {
                return send(ex, f.code, JSON_TYPE, JSONObject().put("ok", false).put("message", f.message).toString().toByteArray())
            }
            send(ex, 200, JSON_TYPE, reply.toString().toByteArray())
        } catch (e: Exception) {
            send(ex, 500, "application/json", JSONObject().put("message", "서버 오류: ${e.message}").toString().toByteArray())
        }
    }

    private fun route(ex: HttpExchange, path: String, query: Map<String, String>, body: ByteArray): JSONObject {
        val method = ex.requestMethod
        if (method == "POST" && path == "/delivery/login") return login(ex, JSONObject(String(body, Charsets.UTF_8)))
        val driverId = cookieSession(ex) ?: fail(401, "로그인이 필요합니다.")
        val me = accounts.getValue(driverId)
        val detail = Regex("/delivery/api/deliveries/(\\d+)(/status|/photos)?").matchEntire(path)
        return when {
            path == "/delivery/api/me" && method == "GET" -> ok().put("driver", profile(me))
            path == "/delivery/api/me" && method == "PATCH" -> {
                val patch = JSONObject(String(body, Charsets.UTF_8))
                for (k in listOf("name", "phone", "vehicle_number", "home_address")) if (patch.has(k)) me.put(k, patch.getString(k))
                ok().put("driver", profile(me))
            }
            path == "/delivery/api/emergency" && method == "GET" -> ok().put("emergency", emergency.getValue(driverId))
            path == "/delivery/api/emergency" && method == "PATCH" -> {
                val patch = JSONObject(String(body, Charsets.UTF_8))
                val e = emergency.getValue(driverId)
                for (k in listOf("emergency_name", "emergency_relation", "emergency_phone")) if (patch.has(k)) e.put(k, patch.getString(k))
                ok().put("emergency", e)
            }
            path == "/delivery/api/me/identity" && method == "POST" -> identity(ex, me, body)
            path == "/delivery/api/stats" && method == "GET" -> stats(me)
            path == "/delivery/api/deliveries" && method == "GET" -> list(driverId, query)
            detail != null -> {
                val d = deliveries.firstOrNull { it.getInt("id") == detail.groupValues[1].toInt() && it.getString("driver_id") == driverId }
                    ?: fail(404, "배송 건을 찾을 수 없습니다.")
                when {
                    detail.groupValues[2] == "" && method == "GET" -> ok().also { r -> d.keys().forEach { r.put(it, d.get(it)) } }
                        .put("admin_photos", JSONArray(d.getJSONArray("admin_photos").map { JSONObject().put("url", "/uploads/seed/$it") }))
                    detail.groupValues[2] == "/status" && method == "PATCH" -> advance(d, JSONObject(String(body, Charsets.UTF_8)).optString("status"))
                    detail.groupValues[2] == "/photos" && method == "POST" -> proofUpload(ex, d, body)
                    else -> fail(404, "없는 경로입니다.")
                }
            }
            path == "/delivery/chat" && method == "GET" ->
                ok().put("rows", JSONArray(chat.filter { it.getString("driver_id") == driverId }))
            path == "/delivery/chat" && method == "POST" -> chatPost(ex, driverId, body)
            path == "/delivery/chat/read" && method == "PATCH" -> {
                val unread = chat.filter { it.getString("driver_id") == driverId && it.getString("sender_type") == "admin" && it.isNull("read_at") }
                unread.forEach { it.put("read_at", now()) }
                ok().put("updated", unread.size)
            }
            else -> fail(404, "없는 경로입니다.")
        }
    }

    private fun login(ex: HttpExchange, body: JSONObject): JSONObject {
        val account = accounts[body.optString("driver_id")]
        if (account == null || account.getString("password") != body.optString("password")) {
            fail(401, "아이디 또는 비밀번호가 올바르지 않습니다.")
        }
        val token = UUID.randomUUID().toString()
        sessions[token] = account.getString("driver_id")
        ex.responseHeaders.add("Set-Cookie", "sid=$token; Path=/; HttpOnly")
        return ok().put("driver", profile(account))
    }

    private fun cookieSession(ex: HttpExchange): String? =
        ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("sid=") }
            ?.let { sessions[it.removePrefix("sid=")] }

    private fun profile(a: JSONObject): JSONObject = JSONObject(a.toString()).apply { remove("password") }

    private fun stats(me: JSONObject): JSONObject {
        if (me.getString("userType") == "employee") {
            return ok().put("userType", "employee").put("message", "직원 계정은 택배 기사용 배송 통계가 없습니다.")
        }
        val mine = deliveries.filter { it.getString("driver_id") == me.getString("driver_id") }.map { it.getString("status") }
        return ok().put("userType", "driver")
            .put("total", mine.size)
            .put("pending", mine.count { it in PENDING })
            .put("transit", mine.count { it == "in_transit" })
            .put("done", mine.count { it in DONE })
            .put("emptyHint", if (mine.isEmpty()) "배정된 배송이 없습니다." else "")
            .put("message", "")
    }

    private fun list(driverId: String, query: Map<String, String>): JSONObject {
        val status = query["status"].orEmpty()
        val q = query["q"].orEmpty().trim().lowercase()
        val rows = deliveries.filter { it.getString("driver_id") == driverId }.filter {
            val s = it.getString("status")
            when (status) {
                "all" -> true
                "" -> s !in DONE && s != "failed"
                "delivery_done" -> s in DONE
                else -> s == status
            }
        }.filter { d -> q.isEmpty() || SEARCHED.any { d.optString(it).lowercase().contains(q) } }
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pageRows = rows.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { d ->
            JSONObject().also { r -> LIST_FIELDS.forEach { r.put(it, d.get(it)) } }
        }
        return ok().put("rows", JSONArray(pageRows))
    }

    private fun advance(d: JSONObject, next: String): JSONObject {
        val current = d.getString("status")
        val i = CHAIN.indexOf(current)
        if (i < 0 || i == CHAIN.lastIndex || CHAIN[i + 1] != next) {
            fail(400, "'$current'에서 '$next'(으)로 변경할 수 없습니다.")
        }
        d.put("status", next)
        return ok().put("status", next)
    }

    private fun proofUpload(ex: HttpExchange, d: JSONObject, body: ByteArray): JSONObject {
        val parts = multipart(ex, body)
        val type = parts.firstOrNull { it.name == "type" }?.let { String(it.bytes, Charsets.UTF_8) }
        if (type != "pickup" && type != "receipt") fail(400, "사진 종류가 올바르지 않습니다.")
        val photos = parts.filter { it.name == "photo" && it.bytes.isNotEmpty() }
        if (photos.isEmpty()) fail(400, "사진이 없습니다.")
        for (p in photos) {
            val url = store("proof", p)
            proofPhotos.add(JSONObject().put("delivery_id", d.getInt("id")).put("type", type).put("url", url))
        }
        return ok().put("saved", photos.size)
    }

    private fun identity(ex: HttpExchange, me: JSONObject, body: ByteArray): JSONObject {
        val parts = multipart(ex, body).filter { (it.name == "id_card" || it.name == "face") && it.bytes.isNotEmpty() }
        if (parts.isEmpty()) fail(400, "주민등록증 또는 얼굴 사진이 필요합니다.")
        for (p in parts) me.put(if (p.name == "id_card") "id_card_url" else "face_url", store("identity", p))
        me.put("identity_status", "pending").put("identity_reject_reason", "")
        return ok().put("message", "본인인증이 제출되었습니다. 검토 후 승인됩니다.")
    }

    private fun chatPost(ex: HttpExchange, driverId: String, body: ByteArray): JSONObject {
        val isMultipart = ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("multipart/")
        val row = JSONObject().put("id", chat.size + 1).put("driver_id", driverId).put("sender_type", "driver")
            .put("created_at", now()).put("attachment_kind", "none") // read_at and attachment_path stay absent until set
        if (isMultipart) {
            val parts = multipart(ex, body)
            val file = parts.firstOrNull { it.name == "file" && it.bytes.isNotEmpty() } ?: fail(400, "첨부 파일이 없습니다.")
            row.put("body", parts.firstOrNull { it.name == "body" }?.let { String(it.bytes, Charsets.UTF_8) }.orEmpty())
            row.put("attachment_kind", if (file.contentType.orEmpty().startsWith("image/")) "image" else "file")
            row.put("attachment_path", store("chat", file))
        } else {
            val text = JSONObject(String(body, Charsets.UTF_8)).optString("body").trim()
            if (text.isEmpty()) fail(400, "메시지를 입력하세요.")
            row.put("body", text)
        }
        chat.add(row)
        return ok().put("row", row)
    }

    private fun store(folder: String, p: Part): String {
        val name = (p.fileName ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")
        val url = "/uploads/$folder/${UUID.randomUUID()}_$name"
        uploads[url] = Upload(p.contentType ?: "application/octet-stream", p.bytes)
        return url
    }

    private fun multipart(ex: HttpExchange, body: ByteArray): List<Part> {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "")
        if (boundary.isEmpty()) return emptyList()
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indexes are byte offsets
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = chunk.substring(0, headerEnd)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            Part(
                Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null,
                Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1),
                Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(headers)?.groupValues?.get(1),
                content.toByteArray(Charsets.ISO_8859_1),
            )
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        ex.responseBody.use { it.write(bytes) }
    }

    private fun ok() = JSONObject().put("ok", true)

    private fun fail(code: Int, message: String): Nothing = throw Failure(code, message)

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun png(hex: String): ByteArray {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color.decode(hex); fillRect(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun <T> JSONArray.map(f: (Any) -> T): List<T> = (0 until length()).map { f(get(it)) }

    companion object {
        val CHAIN = listOf("assigned", "started", "picked_up", "in_transit", "payment_pending")
        val PENDING = setOf("assigned", "started", "picked_up")
        val DONE = setOf("payment_pending", "delivered", "completed")
        private val SEARCHED = listOf("tracking_number", "receiver_name", "receiver_phone", "receiver_address")
        private val LIST_FIELDS = listOf("id", "tracking_number", "receiver_name", "receiver_phone", "receiver_address", "status")
        private const val PAGE_SIZE = 20
        private const val JSON_TYPE = "application/json; charset=utf-8"

        /** Starts a fresh server, seeded anew, on a free loopback port. */
        fun start(): DeliveryServerStub =
            DeliveryServerStub(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0))
    }
}
