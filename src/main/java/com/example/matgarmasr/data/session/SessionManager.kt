package com.example.matgarmasr.data.session

import android.content.Context
import android.content.SharedPreferences
import com.example.matgarmasr.data.model.UserProfile

/**
 * The saved favourite ad ids and the signed-in user with its token, kept in SharedPreferences so
 * they survive a restart of the app.
 */
class SessionManager private constructor(private val appContext: Context) {

    private val prefs: SharedPreferences =
        appContext.getSharedPreferences("matgar_session", Context.MODE_PRIVATE)

    fun getFavoriteIds(): Set<Int> =
        prefs.getStringSet(KEY_FAVORITES, emptySet()).orEmpty().mapNotNull { it.toIntOrNull() }.toSet()

    /** Adds [adId] to the favourites, or removes it when it is there already. */
    fun toggleFavorite(adId: Int) {
        val ids = getFavoriteIds().toMutableSet()
        if (!ids.remove(adId)) ids.add(adId)
        prefs.edit().putStringSet(KEY_FAVORITES, ids.map { it.toString() }.toSet()).apply()
    }

    fun saveUser(user: UserProfile, token: String) {
        prefs.edit()
            .putInt("user_id", user.id)
            .putString("user_name", user.name)
            .putString("user_email", user.email)
            .putString("user_phone", user.phone)
            .putString("user_account_type", user.accountType)
            .putBoolean("user_verified", user.isVerified)
            .putString(KEY_TOKEN, token)
            .apply()
    }

    /** The signed-in user, or null when nobody is signed in. */
    fun getUser(): UserProfile? {
        val name = prefs.getString("user_name", null) ?: return null
        return UserProfile(
            id = prefs.getInt("user_id", 0),
            name = name,
            email = prefs.getString("user_email", null),
            phone = prefs.getString("user_phone", null),
            accountType = prefs.getString("user_account_type", null) ?: "personal",
            isVerified = prefs.getBoolean("user_verified", false)
        )
    }

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    /** Forgets the user and the token; the favourites stay. */
    fun logout() {
        prefs.edit()
            .remove("user_id").remove("user_name").remove("user_email").remove("user_phone")
            .remove("user_account_type").remove("user_verified").remove(KEY_TOKEN)
            .apply()
    }

    companion object {
        private const val KEY_FAVORITES = "favorite_ids"
        private const val KEY_TOKEN = "token"

        @Volatile
        private var instance: SessionManager? = null

        /** One instance for the application that [context] belongs to. */
        fun getInstance(context: Context): SessionManager {
            val app = context.applicationContext
            return instance?.takeIf { it.appContext === app }
                ?: synchronized(this) { SessionManager(app).also { instance = it } }
        }
    }
}
