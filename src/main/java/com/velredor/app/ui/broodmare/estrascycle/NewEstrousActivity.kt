package com.velredor.app.ui.broodmare.estrascycle

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velredor.app.R
import com.velredor.app.util.K

/**
 * Hosts the screens of one estrous cycle in fl_new_estrous_holder. The activity-scoped view models
 * of these screens are shared through it.
 */
class NewEstrousActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_estrous)

        // "estrous_cycle" is the cycle id; only the create path sends "can_read_only" (false).
        val ecCycleId = intent.getStringExtra(K.EstrousCycle)
        // When the extra is missing, the cycle opens read-only.
        val canReadOnly = intent.getBooleanExtra(K.CanBeReadOnly, true)
        // This runs only on first creation, because after recreation the manager restores the
        // fragment and adding again would stack a copy. The !! throws when the cycle id extra is
        // missing.
        if (savedInstanceState == null) {
            // The root fragment is not on the back stack, so popping the whole stack returns to it.
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_new_estrous_holder, NewEstrousCycleFragment.newInstance(ecCycleId!!, canReadOnly))
                .commit()
        }
    }
}
