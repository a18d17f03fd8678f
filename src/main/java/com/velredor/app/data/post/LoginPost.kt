/*
 * Groups an email, password and api_key, with api_key defaulting to a constant.
 */
package com.velredor.app.data.post

data class LoginPost (
        val email: String,
        val password: String,
        val api_key: String= "ABCDEFG"
        )
