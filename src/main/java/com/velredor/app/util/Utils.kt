/*
 * Gathers app helpers: email checking, string resource lookup by name, the bearer header, and
 * saving or loading the current User as Gson JSON in PreferenceManager, where getUser reads what
 * setUser wrote.
 */
package com.velredor.app.util

import android.text.TextUtils
import android.util.Patterns
import com.velredor.app.MyApplication
import com.velredor.app.data.PreferenceManager
import com.velredor.app.data.model.User
import com.google.gson.Gson

class Utils {

    companion object {

        fun isValidEmail(email: String): Boolean {
            // Empty input returns false before the email pattern is tried.
            if (TextUtils.isEmpty(email)) {
                return false;
            } else {
                return Patterns.EMAIL_ADDRESS.matcher(email).matches();
            }
        }

        fun getStringResourceByName(key: String): String? {
            val packageName: String = MyApplication.context.packageName
            val resId: Int = MyApplication.context.getResources()
                .getIdentifier(key, "string", packageName)
            // getIdentifier returns 0 when no string resource has that name, so null means the key
            // is missing.
            return if (resId == 0) {
                null
            } else {
                MyApplication.context.getString(resId)
            }
        }

        fun getBearer(): String {
            // Yields "Bearer " followed by the stored key, with one space between them.
            return "Bearer ${PreferenceManager.instance.getBearerKey()}"
        }

        fun getUser(): User {
            val gson = Gson()
            val json = PreferenceManager.instance.getUserData()
            // Expects setUser to have stored JSON first.
            val obj: User = gson.fromJson(json, User::class.java)
            return obj
        }

        fun setUser(user: User) {
            val gson = Gson()
            val obj: String = gson.toJson(user)
            PreferenceManager.instance.setUserData(obj)
        }

        fun isValidId(id: Int): Boolean {
            // Only positive ids pass, so 0 and negative ids are rejected.
            return if (id > 0) {
                true
            } else {
                false
            }
        }

    }
}
