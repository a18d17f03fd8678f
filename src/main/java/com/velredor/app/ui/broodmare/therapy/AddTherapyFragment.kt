package com.velredor.app.ui.broodmare.therapy

/**
 * Bundle keys for this fragment's arguments. They are file-private, so they do not clash with the
 * same names in other files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
