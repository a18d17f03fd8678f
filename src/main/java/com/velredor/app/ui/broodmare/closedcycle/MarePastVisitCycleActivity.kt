/*
 * Hosts PastVisitFragment for one closed cycle, placing it in fl_past_visit_cycle under the tag
 * "HOME". The "estrous_cycle" extra is required, because the !! throws without it, while the
 * broodmare is optional and passed along as is. PastVisitFragment opens its later screens in this
 * same container.
 */
package com.velredor.app.ui.broodmare.closedcycle

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.velredor.app.R
import com.velredor.app.data.model.Broodmare
import com.velredor.app.data.model.EstrousCycle

class MarePastVisitCycleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mare_past_visit_cycle)

        val estrousCycle = intent.extras?.getParcelable<EstrousCycle>("estrous_cycle")!!
        val broodmare = intent.extras?.getParcelable<Broodmare>("broodmare")

        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
            .replace(R.id.fl_past_visit_cycle, PastVisitFragment.newInstance(estrousCycle,broodmare),"HOME")
        fragmentTransaction.commit()
    }
}
