@file:JvmName("StallionDetailsFragmentKt")

package com.velredor.app.ui.stallion

/**
 * Must equal the key read in onCreate and written in newInstance.
 */
private const val ARG_PARAM_STALLION = "stallion_id"
const val FRAGMENT_DOSES = "fragment_doses"
/**
 * Back stack tags used when swapping into fl_stallion_holder.
 */
const val FRAGMENT_MARES = "fragment_Mares"
