package com.velredor.app.ui.broodmare.estrascycle

/**
 * Bundle argument keys; the values are read back under these same strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
