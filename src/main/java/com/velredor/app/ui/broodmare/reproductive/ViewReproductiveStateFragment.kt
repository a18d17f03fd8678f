/*
 * Shows a broodmare's name and reproductive status and lets the user open an editor for the
 * status. The mare comes in as a parcelable argument read in onCreate. onViewCreated wires the
 * clicks, renders the view, seeds the activity-scoped view model with the current status and then
 * observes it. A status emission that follows an edit-button press saves the mare through the view
 * model and returns it to the activity as a RESULT_OK extra.
 */
package com.velredor.app.ui.broodmare.reproductive

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.Broodmare
import com.velredor.app.ui.addmare.AddBroodmareViewModel
import com.velredor.app.ui.addmare.AddReproductiveStateFragment
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.util.Utils

private const val ARG_BROODMARE = "param1"

class ViewReproductiveStateFragment : BaseFragment() {

    /**
     * Set by the edit button and cleared on the next status emission, so the emission caused by
     * seeding the view model never triggers a save.
     */
    private var shouldUpdate = false
    private lateinit var broodmare: Broodmare
    /**
     * Scoped to the host activity rather than this fragment, so the instance outlives this
     * fragment's view and any fragment using the activity as owner gets the same one.
     */
    private val viewModel: AddBroodmareViewModel by viewModels({ requireActivity() })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_view_reproductive_state, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers call requireView, so they only work once the layout has been inflated.
        initOnClick()
        initView()

        // Seeding happens before observing, so the observer's first delivery is this same value
        // and only re-renders.
        broodmare.reproductive_status?.let {
            viewModel.setReproductiveState(it)
        }
        viewModel.reproductiveState.observe(viewLifecycleOwner) { reproductive_status ->
            broodmare.reproductive_status = reproductive_status
            initView()
            // Reset before saving so later emissions do not save again until the button is pressed
            // again.
            if (shouldUpdate) {
                shouldUpdate = false
                viewModel.updateBroodmare(broodmare)
                val returnIntent = Intent()
                returnIntent.putExtra("broodmare", broodmare)
                activity?.setResult(Activity.RESULT_OK, returnIntent)
            }
        }
        viewModel.loadingVisibility.observe(viewLifecycleOwner) {
            showProgress(it)
        }
    }

    private fun initView() {
        val tv_broodmare_name = requireView().findViewById<TextView>(R.id.tv_broodmare_name)
        tv_broodmare_name.text = broodmare.name

        // The status is either "<key> - ...", "child_birth_date <date>" or a plain resource key
        broodmare.reproductive_status?.let { repro_state ->
            val repro: String
            // For "foo - bar" the split yields "foo " and only the trimmed "foo" is looked up as a
            // resource name.
            if (repro_state.contains("-")) {
                val repro_state_split = repro_state.split("-")
                repro = Utils.getStringResourceByName(repro_state_split[0].trim()).toString()
            } else if (repro_state.contains("child_birth_date")) {
                // For "child_birth_date 12/03" the key is translated and " 12/03" appended; any
                // further space-separated words are dropped.
                val repro_state_split = repro_state.split(" ")
                val date = repro_state_split[1].trim()
                repro = "${Utils.getStringResourceByName(repro_state_split[0].trim())} $date"
            } else {
                repro = Utils.getStringResourceByName(repro_state).toString()
            }
            val tv_reproductive_state = requireView().findViewById<TextView>(R.id.tv_reproductive_state)
            tv_reproductive_state.text = repro
        }

    }

    private fun initOnClick() {
        val iv_back = requireView().findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener {
            activity?.finish()
        }

        val btn_edit_reproductive_state = requireView().findViewById<AppCompatButton>(R.id.btn_edit_reproductive_state)
        btn_edit_reproductive_state.setOnClickListener {
            shouldUpdate = true
            doFragmentTransaction(
                AddReproductiveStateFragment.newInstance(""),
                R.id.fl_reproductive_sate_holder,
                "repro_state"
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments broodmare stays uninitialized and onViewCreated throws, so instances
        // must come from newInstance.
        arguments?.let {
            broodmare = it.getParcelable(ARG_BROODMARE)!!
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(broodmare: Broodmare) =
            ViewReproductiveStateFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_BROODMARE, broodmare)
                }
            }
    }
}
