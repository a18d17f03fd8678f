package com.velredor.app.ui.broodmare.details

/**
 * Bundle key under which the fragment's Broodmare argument is stored and read back.
 */
private const val ARG_BROODMARE = "param1"
