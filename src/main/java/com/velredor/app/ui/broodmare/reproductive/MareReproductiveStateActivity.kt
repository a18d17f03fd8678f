/*
 * Hosts the reproductive-state screen. It reads a Broodmare parcel from the launching intent and
 * places a ViewReproductiveStateFragment built for it into the layout's holder container.
 */
package com.velredor.app.ui.broodmare.reproductive

import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.velredor.app.R
import com.velredor.app.data.model.Broodmare
import com.velredor.app.ui.addmare.AddBroodmareViewModel

class MareReproductiveStateActivity () : AppCompatActivity(){
    private val viewModel: AddBroodmareViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mare_reproductive_state)

        val extras = intent.extras
        // The key must match the one the caller used. A missing bundle or extra yields null.
        val broodmare = extras?.getParcelable<Broodmare>("broodmare")

        // Without a broodmare, no fragment is added and the holder stays empty.
        if (broodmare != null){
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // replace removes whatever the container already holds, so a re-run of onCreate leaves
            // one fragment, not two. The "HOME" tag allows lookup by tag.
            fragmentTransaction.replace(
                R.id.fl_reproductive_sate_holder,
                ViewReproductiveStateFragment.newInstance(broodmare),
                "HOME"
            )
            fragmentTransaction.commit()
        }

    }
}
