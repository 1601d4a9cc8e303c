/*
 * Wraps a JSON REST API for a classified-ads service, with each public suspend method building an
 * OkHttp request against baseApiUrl and running it blocking on Dispatchers.IO. Every reply passes
 * through cleanJson and is parsed as a JSONObject whose boolean "success" field picks the branch.
 * On true, the "data" field is mapped into model objects; on false, the "error" string or a fixed
 * fallback becomes the failure message. Any exception along the way, whether from the network,
 * parsing or a missing required field, is caught and returned as Result.failure, so callers get a
 * Result and never a throw. parseAdItems is shared by the two ad-list calls, and readBytesFromUri
 * feeds postAd's multipart photo upload.
 */
package com.example.matgarmasr.data.api

import android.content.Context
import android.net.Uri
import com.example.matgarmasr.data.model.AdDetail
import com.example.matgarmasr.data.model.AdItem
import com.example.matgarmasr.data.model.AdPhoto
import com.example.matgarmasr.data.model.Category
import com.example.matgarmasr.data.model.PackageItem
import com.example.matgarmasr.data.model.UserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/**
 * Each instance builds its own OkHttpClient, so reusing one instance lets every call share that
 * client's connection pool.
 */
class MatgarApiClient(private val context: Context? = null) {

    /**
     * Connect and read are capped at 25 seconds and write at 30 seconds; a timeout surfaces as an
     * IOException, which each caller's catch turns into Result.failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    // The system property "matgar.api.url" points the client at another server, such as a local one.
    private val baseApiUrl: String = System.getProperty("matgar.api.url") ?: "https://shop.example/api"

    /**
     * Rejects replies that are not JSON, such as an HTML error page: after trimming, only text
     * starting with "{" or "[" passes, and anything else, including an empty body, throws an
     * Exception with a fixed message that the callers return as their failure.
     */
    private fun cleanJson(raw: String): String {
        val text = raw.trim()
        if (text.startsWith("{") || text.startsWith("[")) return text
        throw Exception("تعذر الاتصال بقاعدة البيانات حالياً، يرجى إعادة المحاولة.")
    }

    /** Fetch all categories */
    suspend fun getCategories(): Result<List<Category>> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseApiUrl/categories")
                .header("Accept", "application/json")
                .build()
            val response = client.newCall(request).execute()
            // A null body becomes "" and so fails cleanJson; the HTTP status code is never
            // checked, so only the JSON "success" flag decides the outcome, and a missing flag
            // counts as false.
            val bodyText = cleanJson(response.body?.string() ?: "")
            // A top-level array gets past cleanJson but makes this constructor throw a
            // JSONException, which ends in Result.failure.
            val json = JSONObject(bodyText)

            if (json.optBoolean("success", false)) {
                val dataArr: JSONArray = json.optJSONArray("data") ?: JSONArray()
                val list = mutableListOf<Category>()
                for (i in 0 until dataArr.length()) {
                    val obj = dataArr.getJSONObject(i)
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // parentId is null in either form, while a blank name_en or icon also becomes
                    // null rather than an empty string.
                    list.add(
                        Category(
                            id = obj.optInt("id"),
                            nameAr = obj.optString("name_ar"),
                            nameEn = obj.optString("name_en").takeIf { it.isNotBlank() },
                            slug = obj.optString("slug"),
                            icon = obj.optString("icon").takeIf { it.isNotBlank() },
                            parentId = if (!obj.isNull("parent_id")) obj.optInt("parent_id") else null
                        )
                    )
                }
                Result.success(list)
            } else {
                Result.failure(Exception(json.optString("error", "Failed to load categories")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Fetch ads with optional query, category, city filters */
    suspend fun getAds(
        query: String = "",
        category: String = "",
        city: String = "",
        page: Int = 1,
        limit: Int = 20
    ): Result<List<AdItem>> = withContext(Dispatchers.IO) {
        try {
            // HttpUrl's builder percent-encodes each parameter value, so spaces or non-Latin text
            // in query reach the server encoded.
            val urlBuilder = (baseApiUrl + "/ads").toHttpUrl().newBuilder()
                .addQueryParameter("page", page.toString())
                .addQueryParameter("limit", limit.toString())

            // Blank filters are left out entirely; for example getAds(query = "car") requests
            // /ads?page=1&limit=20&q=car with no category or city parameter.
            if (query.isNotBlank()) urlBuilder.addQueryParameter("q", query)
            if (category.isNotBlank()) urlBuilder.addQueryParameter("category", category)
            if (city.isNotBlank()) urlBuilder.addQueryParameter("city", city)

            val request = Request.Builder()
                .url(urlBuilder.build())
                .header("Accept", "application/json")
                .build()
            val response = client.newCall(request).execute()
            val bodyText = cleanJson(response.body?.string() ?: "")
            val json = JSONObject(bodyText)

            if (json.optBoolean("success", false)) {
                // The server may send data either as the array itself or as an object holding an
                // "ads" array; any other shape yields an empty list rather than a failure.
                val dataVal = json.opt("data")
                val adsArr: JSONArray = when {
                    dataVal is JSONArray  -> dataVal
                    dataVal is JSONObject -> dataVal.optJSONArray("ads") ?: JSONArray()
                    else -> JSONArray()
                }
                Result.success(parseAdItems(adsArr))
            } else {
                Result.failure(Exception(json.optString("error", "Failed to fetch ads")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Fetch featured ads */
    suspend fun getFeaturedAds(limit: Int = 8): Result<List<AdItem>> =
        withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder()
                    .url("$baseApiUrl/ads/featured?limit=$limit")
                    .header("Accept", "application/json")
                    .build()
                val response = client.newCall(request).execute()
                val bodyText = cleanJson(response.body?.string() ?: "")
                val json = JSONObject(bodyText)
                if (json.optBoolean("success", false)) {
                    val adsArr = json.optJSONArray("data") ?: JSONArray()
                    Result.success(parseAdItems(adsArr))
                } else {
                    Result.failure(Exception(json.optString("error", "Failed to fetch featured ads")))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /** Fetch single ad detail */
    suspend fun getAdDetail(adId: Int): Result<AdDetail> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(baseApiUrl + "/ads/" + adId)
                .header("Accept", "application/json")
                .build()
            val response = client.newCall(request).execute()
            val bodyText = cleanJson(response.body?.string() ?: "")
            val json = JSONObject(bodyText)

            if (json.optBoolean("success", false)) {
                // getJSONObject throws when data is absent or not an object, so such a reply ends
                // in a failure even though success was true.
                val obj = json.getJSONObject("data")
                val photosList = mutableListOf<AdPhoto>()
                val photosArr = obj.optJSONArray("photos")
                if (photosArr != null) {
                    for (i in 0 until photosArr.length()) {
                        val pObj = photosArr.getJSONObject(i)
                        // A photo counts as the cover only when is_cover is exactly 1; a missing
                        // value reads as 0.
                        photosList.add(AdPhoto(pObj.optString("filename"), pObj.optInt("is_cover") == 1))
                    }
                }
                // Add cover photo if photos array is empty
                val coverFn = obj.optString("cover_photo", "")
                // The fallback runs only when no photo came through, so the cover filename can't
                // be added twice.
                if (photosList.isEmpty() && coverFn.isNotBlank()) {
                    photosList.add(AdPhoto(coverFn, true))
                }

                // Parse attributes
                val attrsMap = mutableMapOf<String, String>()
                val attrsRaw = obj.opt("attrs")
                // Only an object-shaped attrs is read; an array or null gives an empty map, and
                // each value is coerced to a string, so a number such as 2020 is stored as "2020".
                if (attrsRaw is JSONObject) {
                    attrsRaw.keys().forEach { k ->
                        attrsMap[k] = attrsRaw.optString(k)
                    }
                }

                // Defaults apply when keys are missing: WhatsApp counts as enabled (1), the seller
                // rating as 5.0, the price as 0.0 and the price type as "fixed".
                val detail = AdDetail(
                    id = obj.optInt("id"),
                    title = obj.optString("title"),
                    description = obj.optString("description", ""),
                    price = obj.optDouble("price", 0.0),
                    priceType = obj.optString("price_type", "fixed"),
                    currency = obj.optString("currency", ""),
                    city = obj.optString("city", ""),
                    phone = obj.optString("phone", ""),
                    whatsapp = obj.optInt("whatsapp", 1) == 1,
                    sellerName = obj.optString("seller_name", ""),
                    sellerPhone = obj.optString("seller_phone", ""),
                    sellerRating = obj.optDouble("rating_avg", 5.0),
                    sellerVerified = obj.optInt("seller_verified", 0) == 1,
                    categoryName = obj.optString("category_name", ""),
                    categoryId = obj.optInt("category_id", 0),
                    photos = photosList,
                    createdAt = obj.optString("created_at", ""),
                    views = obj.optInt("views", 0),
                    isFeatured = obj.optInt("is_featured", 0) == 1,
                    attrs = attrsMap
                )
                Result.success(detail)
            } else {
                Result.failure(Exception(json.optString("error", "Ad not found")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Fetch listing packages */
    suspend fun getPackages(): Result<List<PackageItem>> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseApiUrl/packages")
                .header("Accept", "application/json")
                .build()
            val response = client.newCall(request).execute()
            val bodyText = cleanJson(response.body?.string() ?: "")
            val json = JSONObject(bodyText)

            if (json.optBoolean("success", false)) {
                val arr = json.optJSONArray("data") ?: JSONArray()
                val list = mutableListOf<PackageItem>()
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    list.add(
                        PackageItem(
                            id = obj.optInt("id"),
                            nameAr = obj.optString("name_ar"),
                            priceEgp = obj.optDouble("price_egp", 0.0),
                            isFeatured = obj.optInt("is_featured", 0) == 1
                        )
                    )
                }
                Result.success(list)
            } else {
                Result.failure(Exception(json.optString("error", "Failed to fetch packages")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Post a new ad with photos as multipart form data */
    suspend fun postAd(
        token: String?,
        title: String,
        categoryId: Int,
        price: Double,
        priceType: String,
        city: String,
        phone: String,
        whatsapp: Boolean,
        description: String,
        sellerName: String,
        packageId: Int = 1,
        imageUris: List<Uri>,
        appContext: Context
    ): Result<Int> = withContext(Dispatchers.IO) {
        try {
            // Every field is sent as a text part; currency is always "EGP" whatever the caller
            // holds, and whatsapp is sent as "1" or "0".
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("title", title)
                .addFormDataPart("category_id", categoryId.toString())
                .addFormDataPart("price", price.toString())
                .addFormDataPart("price_type", priceType)
                .addFormDataPart("currency", "EGP")
                .addFormDataPart("city", city)
                .addFormDataPart("phone", phone)
                .addFormDataPart("seller_name", sellerName)
                .addFormDataPart("whatsapp", if (whatsapp) "1" else "0")
                .addFormDataPart("description", description)
                .addFormDataPart("package_id", packageId.toString())

            // Add photos as byte parts; unreadable or empty images are skipped
            imageUris.forEachIndexed { index, uri ->
                try {
                    // Each image is read fully into memory; a null, empty or throwing read drops
                    // only that photo, and the ad is still posted without it.
                    val bytes = readBytesFromUri(appContext, uri)
                    if (bytes != null && bytes.isNotEmpty()) {
                        // Every part is labelled image/jpeg, whatever the file's real format.
                        val reqBody = bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                        // The filename keeps the URI's original index, so skipped images leave
                        // gaps: with three URIs where the second fails, the parts are photo_0.jpg
                        // and photo_2.jpg, both under the repeated field name photos[].
                        multipartBuilder.addFormDataPart(
                            "photos[]",
                            "photo_$index.jpg",
                            reqBody
                        )
                    }
                } catch (e: Exception) { }
            }

            val requestBuilder = Request.Builder()
                .url(baseApiUrl + "/ads")
                .post(multipartBuilder.build())
                .header("Accept", "application/json")

            // The Authorization header is added only for a non-blank token, so a null or blank
            // token sends the request without it.
            if (!token.isNullOrBlank()) {
                requestBuilder.header("Authorization", "Bearer $token")
            }

            val response = client.newCall(requestBuilder.build()).execute()
            val bodyText = cleanJson(response.body?.string() ?: "")
            val json = JSONObject(bodyText)

            if (json.optBoolean("success", false)) {
                // A success reply without a data object or id yields 0 rather than a failure, so
                // callers receive 0 as the new ad's id in that case.
                val adId = json.optJSONObject("data")?.optInt("id", 0) ?: 0
                Result.success(adId)
            } else {
                Result.failure(Exception(json.optString("error", "فشل نشر الإعلان")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Login a user */
    suspend fun login(identity: String, pass: String): Result<Pair<UserProfile, String>> =
        withContext(Dispatchers.IO) {
            try {
                // The credentials are sent as a JSON object with the keys identity and password,
                // not as form fields.
                val jsonBody = JSONObject().apply {
                    put("identity", identity)
                    put("password", pass)
                }
                val request = Request.Builder()
                    .url("$baseApiUrl/auth/login")
                    .post(jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                    .header("Accept", "application/json")
                    .build()

                val response = client.newCall(request).execute()
                val bodyText = cleanJson(response.body?.string() ?: "")
                val json = JSONObject(bodyText)

                if (json.optBoolean("success", false)) {
                    // Both data and data.user are required, and getJSONObject throws if either is
                    // missing, failing the login; a missing token only yields an empty string in
                    // the returned pair.
                    val data = json.getJSONObject("data")
                    val uObj = data.getJSONObject("user")
                    val token = data.optString("token", "")
                    // Blank email or phone become null, and is_verified is read with optBoolean,
                    // which also accepts the strings "true" and "false".
                    val user = UserProfile(
                        id = uObj.optInt("id"),
                        name = uObj.optString("name"),
                        email = uObj.optString("email").takeIf { it.isNotBlank() },
                        phone = uObj.optString("phone").takeIf { it.isNotBlank() },
                        accountType = uObj.optString("account_type", "personal"),
                        isVerified = uObj.optBoolean("is_verified", false)
                    )
                    Result.success(Pair(user, token))
                } else {
                    Result.failure(Exception(json.optString("error", "بيانات الدخول غير صحيحة")))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /** Register a user */
    suspend fun register(name: String, phone: String, email: String, pass: String): Result<Pair<UserProfile, String>> =
        withContext(Dispatchers.IO) {
            try {
                // The request and reply handling match login apart from the endpoint and the four
                // registration fields, so changes to the UserProfile mapping need to be made in
                // both places.
                val jsonBody = JSONObject().apply {
                    put("name", name)
                    put("phone", phone)
                    put("email", email)
                    put("password", pass)
                }
                val request = Request.Builder()
                    .url("$baseApiUrl/auth/register")
                    .post(jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                    .header("Accept", "application/json")
                    .build()

                val response = client.newCall(request).execute()
                val bodyText = cleanJson(response.body?.string() ?: "")
                val json = JSONObject(bodyText)

                if (json.optBoolean("success", false)) {
                    val data = json.getJSONObject("data")
                    val uObj = data.getJSONObject("user")
                    val token = data.optString("token", "")
                    val user = UserProfile(
                        id = uObj.optInt("id"),
                        name = uObj.optString("name"),
                        email = uObj.optString("email").takeIf { it.isNotBlank() },
                        phone = uObj.optString("phone").takeIf { it.isNotBlank() },
                        accountType = uObj.optString("account_type", "personal"),
                        isVerified = uObj.optBoolean("is_verified", false)
                    )
                    Result.success(Pair(user, token))
                } else {
                    Result.failure(Exception(json.optString("error", "فشل إنشاء الحساب")))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Maps each element into an AdItem, with a blank cover_photo stored as null; getJSONObject
     * throws on any element that is not an object, and since this runs inside the caller's try,
     * one bad entry fails the whole list instead of being skipped.
     */
    private fun parseAdItems(arr: JSONArray): List<AdItem> {
        val list = mutableListOf<AdItem>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            list.add(
                AdItem(
                    id = obj.optInt("id"),
                    title = obj.optString("title"),
                    description = obj.optString("description", ""),
                    price = obj.optDouble("price", 0.0),
                    priceType = obj.optString("price_type", "fixed"),
                    currency = obj.optString("currency", ""),
                    city = obj.optString("city", ""),
                    coverPhoto = obj.optString("cover_photo").takeIf { it.isNotBlank() },
                    categoryName = obj.optString("category_name", ""),
                    categoryId = obj.optInt("category_id", 0),
                    createdAt = obj.optString("created_at", ""),
                    isFeatured = obj.optInt("is_featured", 0) == 1
                )
            )
        }
        return list
    }

    /**
     * Copies the content behind a content-resolver URI into memory in 1024-byte chunks and returns
     * the bytes, or null when opening or reading throws; use closes the stream once the loop ends.
     */
    private fun readBytesFromUri(ctx: Context, uri: Uri): ByteArray? {
        return try {
            val inputStream = ctx.contentResolver.openInputStream(uri)
            val byteBuffer = ByteArrayOutputStream()
            val bufferSize = 1024
            val buffer = ByteArray(bufferSize)
            inputStream.use {
                while (true) {
                    val read = inputStream?.read(buffer)
                    val len = read ?: -1
                    // read returns the number of bytes filled or -1 at the end of the stream; only
                    // the filled count is written, so a short final chunk doesn't carry stale
                    // bytes from the previous read.
                    if (read == -1) break
                    // A missing stream gives len -1 here, which throws and ends in null
                    byteBuffer.write(buffer, 0, len)
                }
            }
            // An empty resource gives an empty array, not null, and postAd skips it through its
            // isNotEmpty check.
            byteBuffer.toByteArray()
        } catch (e: Exception) {
            null
        }
    }
}
