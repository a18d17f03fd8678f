package com.velredor.app.data

import com.velredor.app.data.model.LoggedInUser
import java.io.IOException
import java.util.UUID

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
class LoginDataSource {

    /**
     * Always returns Success with a fresh random id; the username and password are not checked.
     * Any Throwable from the body becomes an Error wrapping an IOException.
     */
    fun login(username: String, password: String): Result<LoggedInUser> {
        return try {
            // TODO: handle loggedInUser authentication
            val fakeUser = LoggedInUser(UUID.randomUUID().toString(), "Jane Doe")
            Result.Success(fakeUser)
        } catch (e: Throwable) {
            Result.Error(IOException("Error logging in", e))
        }
    }

    /**
     * Does nothing, so no state is cleared here.
     */
    fun logout() {
        // TODO: revoke authentication
    }
}
