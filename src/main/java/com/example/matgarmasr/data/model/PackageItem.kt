/*
 * Holds a package's name, price and featured flag; it derives no values.
 */
package com.example.matgarmasr.data.model

data class PackageItem(
    val id: Int,
    val nameAr: String,
    val priceEgp: Double = 0.0,
    val isFeatured: Boolean = false
)
