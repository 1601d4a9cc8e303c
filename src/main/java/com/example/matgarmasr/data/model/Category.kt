/*
 * Holds a category record; parentId, when set, places it under another category.
 */
package com.example.matgarmasr.data.model

/**
 * Category data class.
 */
data class Category(
    val id: Int,
    val nameAr: String,
    val nameEn: String? = null,
    val slug: String = "",
    val icon: String? = null,
    val parentId: Int? = null
) {
    /**
     * A blank nameAr falls back to nameEn, or to an empty string when nameEn is null.
     */
    val displayName: String
        get() = nameAr.ifBlank { nameEn ?: "" }
}
