package com.velredor.app.ui.stallion.addstallion

/**
 * Argument key read by newInstance and onCreate; changing it breaks arguments already saved in a
 * bundle.
 */
private const val ARG_PARAM1 = "param1"
