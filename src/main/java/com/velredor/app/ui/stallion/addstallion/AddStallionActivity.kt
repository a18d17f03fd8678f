/*
 * Hosts the add-or-edit stallion flow. It reads an optional Stallion from the launch extras and
 * shows the form fragment in fl_new_stallion_holder.
 */
package com.velredor.app.ui.stallion.addstallion

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.velredor.app.R
import com.velredor.app.data.model.Stallion
import com.velredor.app.ui.stallion.StallionViewModel

class AddStallionActivity : AppCompatActivity() {

    /**
     * Created in the activity's ViewModel store, so any fragment that asks for StallionViewModel
     * with requireActivity() as owner gets this same instance.
     */
    val stallionViewModel: StallionViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_stallion)

        val stallion = this.intent.extras?.getParcelable<Stallion>("stallion")

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.fl_new_stallion_holder,
            NewStallionHomeFragment.newInstance(stallion),
            "HOME"
        )
        transaction.commit()

    }

}
