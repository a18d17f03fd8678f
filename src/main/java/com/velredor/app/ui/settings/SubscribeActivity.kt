/*
 * Runs the premium purchase screen. The button calls Billing.purchase, and only a paid purchase
 * builds a one-year SubscriptionPost and sends it through SettingsViewModel. From then on the view
 * model's observed values drive the screen: the progress overlay follows loadingVisibility, errors
 * show as toasts, the subscription's success message starts getUserInfo, and the user result
 * closes the activity. The subscriptionSent flag links these steps, so only the answer to this
 * screen's own subscription starts the reload.
 */
package com.velredor.app.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.velredor.app.R
import com.velredor.app.data.post.SubscriptionPost
import com.velredor.app.util.Config
import com.velredor.app.util.K
import com.velredor.app.util.Utils
import com.velredor.stub.Billing
import java.util.Calendar

/**
 * Offers the premium subscription. A paid purchase is recorded on the server, then the user is
 * reloaded, which sets the premium flag from the server's answer.
 */
class SubscribeActivity : AppCompatActivity() {

    /**
     * The factory builds SettingsViewModel without arguments; the viewModels delegate creates it
     * on first access and keeps it across configuration changes.
     */
    private val settingsViewModel by viewModels<SettingsViewModel> { SettingsViewModelFactory() }

    // getUserInfo posts to successMessage too; only the subscription's answer reloads the user.
    private var subscriptionSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe)

        findViewById<Button>(R.id.btn_subscribe).setOnClickListener { subscribe() }
        initObservers()
    }

    private fun initObservers() {
        settingsViewModel.loadingVisibility.observe(this) {
            if (it) findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
            else findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }

        settingsViewModel.successMessage.observe(this) {
            if (subscriptionSent) {
                // Cleared before getUserInfo runs. Its own success message comes back through this
                // observer, and with the flag still set each answer would start yet another
                // reload.
                subscriptionSent = false
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                settingsViewModel.getUserInfo(Utils.getUser().id.toString())
            }
        }

        settingsViewModel.errorMessage.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }

        // Any user result ends the screen, so the activity closes once the reload that follows the
        // subscription answers.
        settingsViewModel.getUserResult.observe(this) {
            finish()
        }
    }

    private fun subscribe() {
        // A false purchase result stops here with a toast; nothing is sent and subscriptionSent
        // keeps its value.
        if (!Billing.purchase(Config.PREMIUM_SKU)) {
            Toast.makeText(this, R.string.purchase_not_paid, Toast.LENGTH_LONG).show()
            return
        }
        val purchase = Calendar.getInstance()
        val expiration = Calendar.getInstance()
        // The expiration is the purchase moment plus one calendar year, and both are formatted
        // with the same K.dateFormatLong.
        expiration.add(Calendar.YEAR, 1)
        val subscription = SubscriptionPost(
            Utils.getUser().id.toString(),
            "1",
            K.dateFormatLong.format(purchase.time),
            K.dateFormatLong.format(expiration.time),
            Config.PREMIUM_SKU,
            "android"
        )
        // Armed only after a paid purchase and just before the request, so the next success
        // message is the one this request causes.
        subscriptionSent = true
        settingsViewModel.updateUserSubscription(subscription)
    }
}
