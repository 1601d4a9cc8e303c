package com.example.matgarmasr.data.model

// The system property "matgar.server.url" points image URLs at another server, such as a local one.
val BASE_SERVER_URL: String get() = System.getProperty("matgar.server.url") ?: "https://marketplace.example"

/** Resolve a filename fragment or absolute URL to a full image URL; blank input yields the default logo. */
fun resolveImageUrl(filename: String?): String {
    if (filename == null || filename.isBlank()) return "$BASE_SERVER_URL/uploads/logos/logo.png"
    val cleanStr = filename.trim()
    // Absolute URLs pass through unchanged, whatever the scheme's case.
    if (cleanStr.startsWith("http://", ignoreCase = true) || cleanStr.startsWith("https://", ignoreCase = true)) {
        return cleanStr
    }
    // "/x" is appended as is, and "uploads/x" gains a slash. A bare "a.jpg" becomes
    // BASE_SERVER_URL/uploads/ads/a.jpg.
    return if (cleanStr.startsWith("/")) {
        "$BASE_SERVER_URL$cleanStr"
    } else if (cleanStr.startsWith("uploads/")) {
        "$BASE_SERVER_URL/$cleanStr"
    } else {
        "$BASE_SERVER_URL/uploads/ads/$cleanStr"
    }
}
