/*
 * Hosts the pregnancy cycle screen. It reads the optional "pregnancy_cycle" and "estrous_cycle"
 * extras and shows a PregnantCycleFragment built from them.
 */
package com.velredor.app.ui.broodmare.pregnancycycle

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.velredor.app.R
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.PregnancyCycle

class PregnancyCycleActivity : AppCompatActivity() {
    private val prVisitViewModel: PrVisitViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pregnancy_cycle)

        val pregCycle: PregnancyCycle? = intent.getParcelableExtra("pregnancy_cycle")
        val estCycle: EstrousCycle? = intent.getParcelableExtra("estrous_cycle")
        val ft = supportFragmentManager.beginTransaction()
        // Because replace runs on every onCreate, a fragment restored after recreation is swapped
        // for a fresh one tagged "HOME".
        ft.replace(R.id.fl_pregnancy_cycle_holder, PregnantCycleFragment.newInstance(pregCycle, estCycle), "HOME")
        ft.commit()
    }
}
