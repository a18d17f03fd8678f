/*
 * Carries one id's premium subscription fields as strings; every field but id is mutable.
 */
package com.velredor.app.data.post

data class SubscriptionPost (
val id: String,
var premium_active: String,
var premium_purchase: String,
var premium_expiration: String,
var premium_package: String,
var puchase_platform: String
)
