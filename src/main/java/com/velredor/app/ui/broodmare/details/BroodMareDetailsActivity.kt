/*
 * Hosts the broodmare details screen. It reads a Broodmare parcel from the launching intent under
 * "broodmare" and puts a BroodMareDetailsFragment built from it into fl_broodmare_details, tagged
 * "HOME". If there are no extras or no parcel, no fragment is added.
 */
package com.velredor.app.ui.broodmare.details

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velredor.app.R
import com.velredor.app.data.model.Broodmare

class BroodMareDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mare_details)

        val extras = intent.extras
        if (extras != null) {
            val broodmare = extras.getParcelable<Broodmare>("broodmare")
            if (broodmare != null) {
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // replace rather than add, so whatever the container already holds is swapped for
                // the new fragment.
                transaction.replace(
                    R.id.fl_broodmare_details,
                BroodMareDetailsFragment.newInstance(broodmare), "HOME"
                )
                transaction.commit()
            }
        }
    }
}
