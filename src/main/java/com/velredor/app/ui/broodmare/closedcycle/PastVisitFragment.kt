package com.velredor.app.ui.broodmare.closedcycle

/**
 * Argument keys share these literal values with SummaryFragment's own private keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
