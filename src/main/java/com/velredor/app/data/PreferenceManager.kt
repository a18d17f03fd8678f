/*
 * Stores premium status, a pet photo, user data, settings and a bearer key in one private
 * SharedPreferences file, and reads the language from the default locale. All calls go through the
 * companion's single instance, whose methods share one preferences object and one editor.
 */
package com.velredor.app.data

import android.content.Context
import android.content.SharedPreferences
import com.velredor.app.MyApplication
import java.util.Locale

class PreferenceManager {
    /**
     * This is opened when instance is first touched, so MyApplication.context must already be set
     * by then.
     */
    private var preferenceManager: SharedPreferences = MyApplication.context.getSharedPreferences("velredor_app", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor = preferenceManager.edit()

    companion object {
        val instance = PreferenceManager()
    }

    fun savePremiumStatus(premium:Boolean) {
        // Unlike the other setters, apply writes to disk in the background instead of blocking
        // like commit.
        editor.putBoolean("premium_user", premium).apply()
    }

    fun isPremium(): Boolean {
        return preferenceManager.getBoolean("premium_user", false)
    }

    fun getPetProfileUrl() : String? {
        return preferenceManager.getString ("pet_photo", "")
    }

    fun addPetProfileUrl(photo: String) {
        editor.putString("pet_photo", photo).commit()
    }

    fun setUserData(usrData: String) {
        editor.putString("user_data", usrData).commit()
    }

    fun getUserData(): String? {
        return preferenceManager.getString("user_data", "{}")
    }

    fun setSettings(records: String) {
        editor.putString("settings", records).commit()
    }

    fun getSettings(): String? {
        return preferenceManager.getString("settings", "")
    }

    fun getLang(): String {
        return Locale.getDefault().language
    }

    fun setBearerKey(key: String) {
        editor.putString("bearer_key", key).commit()
    }

    fun getBearerKey(): String {
        return preferenceManager.getString("bearer_key", "")!!
    }
}
