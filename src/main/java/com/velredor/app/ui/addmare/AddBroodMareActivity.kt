package com.velredor.app.ui.addmare

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velredor.app.R
import com.velredor.app.data.model.Broodmare

/**
 * Hosts AddBroodMareHomeFragment: a new mare without extras, an edit with the "broodmare" extra.
 * The fragment sets the result itself.
 */
class AddBroodMareActivity : AppCompatActivity() {

    /**
     * It uses replace, not add, so a recreated activity swaps in a fresh form rather than stacking
     * a second one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_broodmare)

        // A missing extra means a new mare, and the fragment gets null.
        val broodmare = intent.extras?.getParcelable<Broodmare>("broodmare")
        // The form is the root, kept off the back stack: SelectBreederFragment pops the whole
        // stack to return to it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_new_broodmare_holder, AddBroodMareHomeFragment.newInstance(broodmare), "HOME")
            .commit()
    }
}
