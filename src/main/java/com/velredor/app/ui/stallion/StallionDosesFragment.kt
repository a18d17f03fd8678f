/*
 * Shows a stallion's available and used semen doses and lets the user change the available count
 * with plus and minus buttons. The new count is saved through a view model shared with the hosting
 * activity. onCreate reads the stallion from the arguments, and onViewCreated then fills the
 * views, wires the buttons and observes loading and success state. The count is kept in
 * availableSemen and is written to the stallion only when the user saves.
 */
package com.velredor.app.ui.stallion

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.Stallion
import com.velredor.app.ui.common.BaseFragment
import kotlin.jvm.JvmStatic

private const val ARG_PARAM_STALLION = "stallion_id"

class StallionDosesFragment : BaseFragment() {
    private var availableSemen: Int = 0
    /**
     * Scoped to the activity, so every fragment there that asks for StallionViewModel gets this
     * same instance and its LiveData.
     */
    private val viewModel by viewModels<StallionViewModel>(ownerProducer = { requireActivity() })
    private lateinit var stallion: Stallion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The `!!` throws if the bundle lacks the stallion. If arguments is null, stallion
            // stays uninitialized and initViews throws later.
            stallion = it.getParcelable(ARG_PARAM_STALLION)!!
            // A null count starts the counter at 0.
            availableSemen = stallion.available_semen_doses ?: 0
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_stallion_doses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews needs the stallion set in onCreate, and all three calls need view, which is
        // non-null only after inflation.
        initViews()
        initActions()

        initObservers()
    }

    @SuppressLint("SetTextI18n")
    private fun initObservers() {
        viewModel.loadingVisibility.observe(viewLifecycleOwner) { isNeedToShowLoader ->
            if (isNeedToShowLoader) {
                view!!.findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE

            } else {
                view!!.findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            }
        }
        // Any success message that the shared view model gets while this screen is open closes
        // it, not only the one from this fragment's save.
        viewModel.successMessage.observeNew(viewLifecycleOwner) { message ->
            showMessageToast(message)
            // Pops by name through the activity's manager, inclusive, so this entry and any above
            // it are removed.
            val fm: FragmentManager =  requireActivity().supportFragmentManager
            fm.popBackStack(FRAGMENT_DOSES,
                FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        view!!.findViewById<TextView>(R.id.tv_doses_available).text = (stallion.available_semen_doses ?: 0).toString()
        // A null used count sets null text, leaving the field empty.
        view!!.findViewById<TextView>(R.id.tv_doses_used).text = stallion.used_semen_doses?.toString()
        view!!.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.stallion_horse)
    }

    private fun initActions() {
        view!!.findViewById<Button>(R.id.btn_minus).setOnClickListener {
            // Minus stops at 0, while plus has no upper limit.
            if (availableSemen > 0) availableSemen--
            view!!.findViewById<TextView>(R.id.tv_doses_available).text = availableSemen.toString()
        }
        view!!.findViewById<Button>(R.id.btn_plus).setOnClickListener {
            availableSemen++
            view!!.findViewById<TextView>(R.id.tv_doses_available).text = availableSemen.toString()
        }

        view!!.findViewById<Button>(R.id.btn_save_semen).setOnClickListener {
            updateDoses()
        }
        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Pops only the top entry, and any unsaved counter change is dropped.
            parentFragmentManager.popBackStack()
        }
    }

    private fun updateDoses() {
        // Changes the stallion object this fragment holds before passing it to the view model.
        stallion.available_semen_doses = availableSemen
        viewModel.updateStallion(stallion)
    }


    companion object {
        @JvmStatic
        fun newInstance(stallion: Stallion) =
            StallionDosesFragment().apply {
                // The stallion goes into the arguments bundle, so onCreate can read it again when
                // the fragment is recreated.
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM_STALLION, stallion)
                }
            }
    }
}
