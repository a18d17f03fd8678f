package com.velredor.app.ui.broodmare.pregnancycycle

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
/**
 * These keys are file-private, so they do not clash with the same names in NewBirthFragment.
 */
private const val ARG_PARAM2 = "param2"
