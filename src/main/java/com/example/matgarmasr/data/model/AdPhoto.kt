/*
 * Holds one ad photo; fullUrl turns its filename into a server image URL.
 */
package com.example.matgarmasr.data.model

data class AdPhoto(
    val filename: String,
    val isCover: Boolean = false
) {
    val fullUrl: String
        get() = resolveImageUrl(filename)
}
