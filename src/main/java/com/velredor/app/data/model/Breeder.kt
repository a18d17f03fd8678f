/*
 * Holds one breeder's contact and tax record with an owner and optional team, made Parcelable by
 * Parcelize so it can travel in Intents or Bundles.
 */
package com.velredor.app.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Breeder(
    var id: Int,
    var owner: String,
    var team_id: String?,
    val name: String?,
    val address: String?,
    val postal_code: String?,
    val city: String?,
    val country: String?,
    val phone: String?,
    val email: String?,
    val vatid: String?,
    val contact_name: String?,
    val contact_phone: String?,
    val contact_email: String?,
) : Parcelable
