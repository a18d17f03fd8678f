package com.velredor.app.ui.stallion.addstallion

private const val ARG_PARAM1 = "param1"
/**
 * These values are passed as fragment arguments to pick which screen opens, so each must stay
 * distinct.
 */
const val FRAGMENT_SELECT_BREEDER = "param1_breeder_selection"
const val FRAGMENT_SELECT_SEED = "param1_seed_selection"
const val FRAGMENT_DETAILS_STALLION_ADD = "param1_stallion_details_edit"
