package com.example.matgarmasr.data.model

/**
 * User profile data class.
 */
data class UserProfile(
    val id: Int,
    val name: String,
    val email: String? = null,
    val phone: String? = null,
    val accountType: String = "personal",
    val isVerified: Boolean = false
)
