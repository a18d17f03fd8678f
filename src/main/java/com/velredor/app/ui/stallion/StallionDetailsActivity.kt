package com.velredor.app.ui.stallion

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.velredor.app.R
import com.velredor.app.data.model.Stallion

class StallionDetailsActivity : AppCompatActivity() {
    var stallion: Stallion? = null
    val stallionViewModel by viewModels<StallionViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stallion_details)
        // The extra key "stallion" must match the key callers use; without a Stallion the screen
        // stays empty.
        intent.getParcelableExtra<Stallion>("stallion")?.let {
            stallion = it
        }
        if (savedInstanceState == null) stallion?.let {
            // Only on first creation; on re-creation after a configuration change the restored
            // "DETAILS" fragment and any doses screen above it stay.
            supportFragmentManager.beginTransaction().apply {
                replace(
                    R.id.fl_stallion_holder,
                    StallionDetailsFragment.newInstance(it), "DETAILS"
                )
                commit()
            }
        }
    }


}
