/*
 * Declares only a file-private argument key and no other code.
 */
package com.velredor.app.ui.broodmare.pregnancycycle

private const val ARG_PARAM1 = "param1"
