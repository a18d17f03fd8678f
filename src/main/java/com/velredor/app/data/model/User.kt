/*
 * Defines the Room table Users, one row per account, holding name and email, team and country,
 * password-reset fields, a creation value and premium billing details.
 */
package com.velredor.app.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is a nullable var, so a User can be built before it has an id and given one later; dates
 * and premium fields are kept as nullable strings.
 */
@Entity(tableName = "Users")
data class User(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String?,
    @ColumnInfo(name = "firstname")
    val firstname: String,
    @ColumnInfo(name = "lastname")
    val lastname: String,
    @ColumnInfo(name = "email")
    val email: String,
    @ColumnInfo(name = "team_id")
    var team_id: String?,
    @ColumnInfo(name = "country")
    var country: String?,
    @ColumnInfo(name = "reset_token")
    val reset_token: String,
    @ColumnInfo(name = "reset_expiration")
    var reset_expiration: String?,
    @ColumnInfo(name = "created")
    var created: String?,
    // billing
    @ColumnInfo(name = "premium_active")
    var premium_active: String?,
    @ColumnInfo(name = "premium_purchase")
    var premium_purchase: String?,
    @ColumnInfo(name = "premium_expiration")
    var premium_expiration: String?,
    @ColumnInfo(name = "premium_package")
    var premium_package: String?,
    @ColumnInfo(name = "puchase_platform")
    var puchase_platform: String?
)
