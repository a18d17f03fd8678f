/*
 * Shows a read-only summary sheet for one cycle. It pairs the stallion's details with the
 * broodmare's and adds the semen type, the cycle's open date and its diagnosis. The cycle and
 * broodmare come in through newInstance's arguments and are read in onCreate. onViewCreated then
 * copies their fields into the layout's text views, and back pops the fragment manager's back
 * stack.
 */
package com.velredor.app.ui.broodmare.closedcycle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velredor.app.R
import com.velredor.app.data.model.Broodmare
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.util.Utils

/**
 * Keys that newInstance uses to store, and onCreate to read, the cycle and the broodmare.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SummaryFragment : Fragment() {
    private var estrousCycle: EstrousCycle? = null
    private var broodmare: Broodmare? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            estrousCycle = it.getParcelable(ARG_PARAM1)
            broodmare = it.getParcelable(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val txtTitle: TextView = requireView().findViewById(R.id.txtTitle)
        txtTitle.setText(R.string.cycle_summary_sheet)

        // Fields are filled only when a cycle was passed; otherwise only the title and the back
        // button are set. Inside this block, a null stallion or broodmare value sets the matching
        // view to empty text.
        estrousCycle?.let {estrousCycle ->

            requireView().findViewById<TextView>(R.id.tv_stallion_name).text = estrousCycle.stallion_match?.name
            requireView().findViewById<TextView>(R.id.tv_stallion_race).text = estrousCycle.stallion_match?.race
            requireView().findViewById<TextView>(R.id.tv_stallion_birth_yr).text = estrousCycle.stallion_match?.birth_year
            requireView().findViewById<TextView>(R.id.tv_stallion_mantle).text = estrousCycle.stallion_match?.mantle
            requireView().findViewById<TextView>(R.id.tv_stallion_document).text = estrousCycle.stallion_match?.document

            requireView().findViewById<TextView>(R.id.tv_broodmare_name).text = broodmare?.name
            requireView().findViewById<TextView>(R.id.tv_broodmare_race).text = broodmare?.race
            requireView().findViewById<TextView>(R.id.tv_broodmare_birth_yr).text = broodmare?.birth_year
            requireView().findViewById<TextView>(R.id.tv_broodmare_mantle).text = broodmare?.mantle
            requireView().findViewById<TextView>(R.id.tv_broodmare_document).text = broodmare?.document


            // The elvis branch runs only when the lookup returns null, because the let block
            // yields Unit; the raw semen type is then shown as stored.
            estrousCycle.stallion_match?.semen_type?.let {
                Utils.getStringResourceByName(it)?.let {stringRes ->
                    requireView().findViewById<TextView>(R.id.tv_semen_type).setText(stringRes)
                }?: kotlin.run {
                    requireView().findViewById<TextView>(R.id.tv_semen_type).text = it
                }
            }
            // The ovulation field shows the cycle's open_date string without reformatting.
            requireView().findViewById<TextView>(R.id.tv_ovulation).text = estrousCycle.open_date
            requireView().findViewById<TextView>(R.id.tv_diagnosis).text = estrousCycle.diagnosis
        }

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // This returns to the previous screen only if the transaction that showed this
            // fragment was added to the back stack.
            parentFragmentManager.popBackStack()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: EstrousCycle?, broodmare: Broodmare?) =
            SummaryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, param1)
                    putParcelable(ARG_PARAM2, broodmare)
                }
            }
    }
}
