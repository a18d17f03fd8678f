/*
 * Publishes the running Application as a static context during onCreate, for code that has no
 * Context of its own.
 */
package com.velredor.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

class MyApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
