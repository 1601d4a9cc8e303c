// Stand-in for the marketplace server, which can't be had here: a small in-memory JSON API on
// 127.0.0.1 that answers the calls MatgarApiClient makes and serves the uploaded photos. It is
// seeded with a few categories, packages and ads; every answer is computed from that store.
// Replies are {"success":true,"data":…} or {"success":false,"error":"…"}.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import org.json.JSONArray
import org.json.JSONObject

class MarketplaceServer(port: Int = 0) : AutoCloseable {

    private class Category(val id: Int, val nameAr: String, val nameEn: String, val slug: String, val parentId: Int? = null)

    private class Package(val id: Int, val nameAr: String, val priceEgp: Double, val featured: Boolean)

    private class User(val id: Int, val name: String, val phone: String, val email: String, val password: String)

    private class Ad(
        val id: Int, val title: String, val description: String, val price: Double, val priceType: String,
        val city: String, val phone: String, val whatsapp: Boolean, val sellerName: String,
        val sellerPhone: String, val categoryId: Int, val featured: Boolean, val createdAt: String,
        val attrs: Map<String, String> = emptyMap(), val photos: List<String> = emptyList(),
        val currency: String = "EGP", val rating: Double = 5.0, val verified: Boolean = false, var views: Int = 0
    )

    private val categories = listOf(
        Category(1, "سيارات", "Cars", "vehicles"),
        Category(2, "عقارات", "Real estate", "real-estate"),
        Category(3, "إلكترونيات", "Electronics", "electronics"),
        Category(4, "موبايلات", "Mobiles", "mobiles"),
        Category(11, "سيارات مستعملة", "Used cars", "used-cars", parentId = 1)
    )
    private val packages = listOf(
        Package(1, "الباقة المجانية", 0.0, false),
        Package(2, "الباقة المميزة", 50.0, true),
        Package(3, "الباقة الذهبية", 150.0, true)
    )
    private val ads = mutableListOf(
        Ad(1, "تويوتا كورولا 2018", "سيارة بحالة ممتازة، صيانة توكيل", 450000.0, "fixed", "القاهرة",
            "01012345678", true, "أحمد علي", "01012345678", 11, true, "2026-12-01 10:00:00",
            attrs = mapOf("الموديل" to "2018", "الكيلومترات" to "85000"), rating = 4.5, verified = true, views = 12),
        Ad(2, "شقة للإيجار في المعادي", "شقة 3 غرف مفروشة بالكامل", 12000.5, "fixed", "القاهرة",
            "", false, "منى حسن", "01198765432", 2, false, "2026-12-02 09:30:00"),
        Ad(3, "آيفون 13 برو", "مستعمل بحالة الجديد مع العلبة", 30000.0, "fixed", "الإسكندرية",
            "01234567890", true, "كريم سمير", "01234567890", 4, true, "2026-12-03 18:15:00",
            attrs = mapOf("السعة" to "256GB")),
        Ad(4, "لابتوب ديل للتبادل", "أبدله بجهاز كمبيوتر مكتبي", 0.0, "exchange", "الجيزة",
            "01555555555", true, "سارة محمود", "01555555555", 3, false, "2026-12-04 12:00:00")
    )
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val photoFiles = mutableMapOf<String, ByteArray>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val apiUrl: String get() = "$baseUrl/api"

    /** Runs before each request is answered, outside the store's lock; a test may hold a reply back here. */
    var beforeReply: (HttpExchange) -> Unit = {}

    fun start(): MarketplaceServer {
        server.createContext("/") { exchange ->
            try {
                beforeReply(exchange)
                synchronized(this) { handle(exchange) }
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
        return this
    }

    /** Points the app's client and its image URLs at this server (the settings they read). */
    fun pointAppHere(): MarketplaceServer {
        System.setProperty("matgar.api.url", apiUrl)
        System.setProperty("matgar.server.url", baseUrl)
        return this
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removeSuffix("/")
        val query = parseQuery(exchange.requestURI.rawQuery)
        val adId = Regex("/api/ads/(\\d+)").matchEntire(path)?.groupValues?.get(1)?.toInt()
        when {
            exchange.requestMethod == "GET" && path.startsWith("/uploads/ads/") -> {
                val bytes = photoFiles[path.removePrefix("/uploads/ads/")]
                if (bytes == null) send(exchange, 404, "Not found".toByteArray(), "text/plain")
                else send(exchange, 200, bytes, "image/jpeg")
            }
            exchange.requestMethod == "POST" -> when (path) {
                "/api/ads" -> postAd(exchange)
                "/api/auth/register" -> register(exchange, JSONObject(readBody(exchange)))
                "/api/auth/login" -> login(exchange, JSONObject(readBody(exchange)))
                else -> fail(exchange, 404, "Not found")
            }
            path == "/api/categories" -> ok(exchange, JSONArray(categories.map { it.toJson() }))
            path == "/api/packages" -> ok(exchange, JSONArray(packages.map { it.toJson() }))
            path == "/api/ads/featured" -> {
                val limit = query["limit"]?.toIntOrNull() ?: 8
                ok(exchange, JSONArray(newestFirst().filter { it.featured }.take(limit).map { it.toListJson() }))
            }
            path == "/api/ads" -> listAds(exchange, query)
            adId != null -> {
                val ad = ads.find { it.id == adId }
                if (ad == null) fail(exchange, 404, "الإعلان غير موجود")
                else {
                    ad.views++
                    ok(exchange, ad.toDetailJson())
                }
            }
            else -> fail(exchange, 404, "Not found")
        }
    }

    private fun listAds(exchange: HttpExchange, query: Map<String, String>) {
        val text = query["q"].orEmpty().trim()
        val slug = query["category"].orEmpty()
        val city = query["city"].orEmpty()
        val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val limit = (query["limit"]?.toIntOrNull() ?: 20).coerceAtLeast(1)
        val found = newestFirst().filter { ad ->
            val category = categoryOf(ad)
            (text.isEmpty() || ad.title.contains(text, true) || ad.description.contains(text, true)) &&
                // A parent's slug takes in its subcategories' ads too.
                (slug.isEmpty() || category?.slug == slug || categories.any { it.id == category?.parentId && it.slug == slug }) &&
                (city.isEmpty() || ad.city == city)
        }
        val pageAds = found.drop((page - 1) * limit).take(limit)
        ok(exchange, JSONObject().put("ads", JSONArray(pageAds.map { it.toListJson() })).put("page", page).put("total", found.size))
    }

    private fun postAd(exchange: HttpExchange) {
        val auth = exchange.requestHeaders.getFirst("Authorization")
        val user = auth?.let { header -> tokens[header.removePrefix("Bearer ").trim()]?.let { id -> users.find { it.id == id } } }
        if (auth != null && user == null) return fail(exchange, 401, "انتهت الجلسة، سجّل الدخول من جديد")
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) return fail(exchange, 400, "يجب إرسال الإعلان كنموذج متعدد الأجزاء")

        val fields = mutableMapOf<String, String>()
        val photos = mutableListOf<ByteArray>()
        MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                if (name == "photos[]") photos.add(part.body.readByteArray())
                else if (name != null) fields[name] = part.body.readUtf8()
            }
        }
        val title = fields["title"].orEmpty().trim()
        if (title.isEmpty()) return fail(exchange, 422, "عنوان الإعلان مطلوب")

        val id = (ads.maxOfOrNull { it.id } ?: 0) + 1
        val names = photos.mapIndexed { i, bytes -> "ad${id}_$i.jpg".also { photoFiles[it] = bytes } }
        val packageId = fields["package_id"]?.toIntOrNull()
        ads.add(
            Ad(
                id, title, fields["description"].orEmpty(), fields["price"]?.toDoubleOrNull() ?: 0.0,
                fields["price_type"] ?: "fixed", fields["city"].orEmpty(), fields["phone"].orEmpty(),
                fields["whatsapp"] != "0", fields["seller_name"].orEmpty().ifBlank { user?.name.orEmpty() },
                user?.phone.orEmpty(), fields["category_id"]?.toIntOrNull() ?: 0,
                packages.any { it.id == packageId && it.featured },
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()),
                photos = names, currency = fields["currency"] ?: "EGP"
            )
        )
        ok(exchange, JSONObject().put("id", id))
    }

    private fun register(exchange: HttpExchange, body: JSONObject) {
        val name = body.optString("name").trim()
        val phone = body.optString("phone").trim()
        val email = body.optString("email").trim()
        val password = body.optString("password")
        if (name.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            return fail(exchange, 422, "الاسم ورقم الهاتف وكلمة المرور مطلوبة")
        }
        if (users.any { it.phone == phone || (email.isNotEmpty() && it.email.equals(email, true)) }) {
            return fail(exchange, 409, "رقم الهاتف أو البريد الإلكتروني مسجل من قبل")
        }
        val user = User(users.size + 1, name, phone, email, password)
        users.add(user)
        signedIn(exchange, user)
    }

    private fun login(exchange: HttpExchange, body: JSONObject) {
        val identity = body.optString("identity").trim()
        val user = users.find {
            (it.phone == identity || (it.email.isNotEmpty() && it.email.equals(identity, true))) &&
                it.password == body.optString("password")
        } ?: return fail(exchange, 401, "رقم الهاتف أو البريد أو كلمة المرور غير صحيحة")
        signedIn(exchange, user)
    }

    private fun signedIn(exchange: HttpExchange, user: User) {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        val userJson = JSONObject().put("id", user.id).put("name", user.name).put("phone", user.phone)
            .put("email", user.email).put("account_type", "personal").put("is_verified", false)
        ok(exchange, JSONObject().put("user", userJson).put("token", token))
    }

    private fun newestFirst() = ads.sortedByDescending { it.id }

    private fun categoryOf(ad: Ad) = categories.find { it.id == ad.categoryId }

    private fun Category.toJson() = JSONObject().put("id", id).put("name_ar", nameAr).put("name_en", nameEn)
        .put("slug", slug).put("icon", "").put("parent_id", parentId ?: JSONObject.NULL)

    private fun Package.toJson() = JSONObject().put("id", id).put("name_ar", nameAr).put("price_egp", priceEgp)
        .put("is_featured", if (featured) 1 else 0)

    private fun Ad.toListJson() = JSONObject().put("id", id).put("title", title).put("description", description)
        .put("price", price).put("price_type", priceType).put("currency", currency).put("city", city)
        .put("cover_photo", photos.firstOrNull().orEmpty()).put("category_name", categoryOf(this)?.nameAr.orEmpty())
        .put("category_id", categoryId).put("created_at", createdAt).put("is_featured", if (featured) 1 else 0)

    private fun Ad.toDetailJson() = toListJson().put("phone", phone).put("whatsapp", if (whatsapp) 1 else 0)
        .put("seller_name", sellerName).put("seller_phone", sellerPhone).put("rating_avg", rating)
        .put("seller_verified", if (verified) 1 else 0).put("views", views).put("attrs", JSONObject(attrs))
        .put("photos", JSONArray(photos.mapIndexed { i, f -> JSONObject().put("filename", f).put("is_cover", if (i == 0) 1 else 0) }))

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    private fun readBody(exchange: HttpExchange) = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun ok(exchange: HttpExchange, data: Any) =
        sendJson(exchange, 200, JSONObject().put("success", true).put("data", data))

    private fun fail(exchange: HttpExchange, status: Int, error: String) =
        sendJson(exchange, status, JSONObject().put("success", false).put("error", error))

    private fun sendJson(exchange: HttpExchange, status: Int, json: JSONObject) =
        send(exchange, status, json.toString().toByteArray(), "application/json; charset=utf-8")

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
