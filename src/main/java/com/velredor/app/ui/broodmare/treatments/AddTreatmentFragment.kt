/*
 * Shows a form for adding a new treatment to an estrous cycle, or editing an existing one. The
 * fragment arguments carry an optional existing Treatment and the cycle id. When the view is
 * created, the form is filled from that treatment, the buttons are wired up, and a fragment-scoped
 * view model is observed. Saving checks the fields, builds a Treatment and calls either add or
 * update. A success message pops the back stack and asks the activity-scoped view model to reload
 * the cycle's treatments.
 */
package com.velredor.app.ui.broodmare.treatments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.Treatment
import com.velredor.app.util.UIUtils
import com.velredor.app.util.Utils

class AddTreatmentFragment : Fragment() {
    private var treatmentEdit: Treatment? = null
    private var estrousCycleId: String? = ""
    /**
     * Step counter behind the dose field, changed by the plus and minus buttons. Text typed into
     * the field is read directly in getTreatment, not through this value.
     */
    private var dosage = 0
    /**
     * Scoped to the activity, so other fragments observing the same instance see the reload
     * triggered after a save.
     */
    private val treatmentViewModelShared: TreatmentViewModel by viewModels(
        ownerProducer = { requireActivity() }
    )
    /**
     * Scoped to this fragment; it does the add or update and reports errors, loading state and
     * success messages.
     */
    private val treatmentViewModel: TreatmentViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            treatmentEdit = it.getParcelable(PARAM1)
            estrousCycleId = it.getString(PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_treatments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding must run before initView. The binding copies the treatment's doses into dosage,
        // and initView then writes dosage into the dose field. A treatment with doses 3 ends up
        // showing 3; one with null doses ends up showing 0.
        bindDataIfAvailable()
        initView()
        initObservers()
    }

    private fun initObservers() {
        treatmentViewModel.errorLiveData.observe(
            viewLifecycleOwner,
            { showMessageToast(it) })

        treatmentViewModel.loadingVisibility.observe(
            viewLifecycleOwner,
            { showProgress(it) })

        treatmentViewModel.messageLiveData.observe(
            viewLifecycleOwner,
            {
                showMessageToast(it)
                goBack()
                // The cycle id must not be null here or this throws. When editing, getTreatment
                // has already replaced it with the edited treatment's es_cycle.
                treatmentViewModelShared.getTreatmentByEstrousCycleId(estrousCycleId!!)
            })
    }


    private fun goBack() {
        parentFragmentManager.popBackStack()
    }

    private fun showMessageToast(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    private fun showProgress(progress: Boolean) {
        if (progress) {
            // Hides the form while the view model is loading, so it cannot be submitted twice.
            requireView().findViewById<LinearLayout>(R.id.sv_main_treatment).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.sv_main_treatment).visibility =
                View.VISIBLE
            val layout: RelativeLayout = requireView().findViewById(R.id.rl_progress)
            UIUtils.hideView(layout)
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.txtTitle)
            .setText(R.string.add_treatment)
        requireView().findViewById<EditText>(R.id.et_drug_dose)
            .setText(dosage.toString())
        requireView().findViewById<Button>(R.id.btn_add_treatment).setOnClickListener {
            if (validate()) {
                attemptSaveTreatment()
            }
        }
        requireView().findViewById<ImageView>(R.id.tv_increase_drug_dose).setOnClickListener {
            dosage += 1
            updateDosageView()
        }
        requireView().findViewById<ImageView>(R.id.tv_decrease_drug_dose).setOnClickListener {
            // Keeps the counter from going below zero; pressing minus at 0 changes nothing.
            if (dosage > 0) {
                dosage -= 1
                updateDosageView()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { goBack() }
    }

    private fun attemptSaveTreatment() {
        val treatment = getTreatment()
        // A null treatmentEdit means add mode, as passed through newInstance.
        if (treatmentEdit == null) {
            treatmentViewModel.addTreatment(treatment)
        } else {
            treatmentViewModel.updateTreatment(treatment)
        }
    }

    private fun getTreatment(): Treatment {
        val drugName = requireView().findViewById<EditText>(R.id.et_treatment_name).text.toString()
        val dosage =
            requireView().findViewById<EditText>(R.id.et_drug_dose).text.toString().toInt()
        val price =
            requireView().findViewById<EditText>(R.id.et_drug_dose_price).text.toString().toDouble()
        var owner: String = Utils.getUser().id!!
        // New treatments are sent with id "0" and the current user as owner. When editing, the id,
        // cycle and owner come from the existing treatment, so only name, dose and price change.
        var treatmentId = "0"
        if (treatmentEdit != null) {
            treatmentId = treatmentEdit!!.id
            estrousCycleId = treatmentEdit!!.es_cycle
            owner = treatmentEdit!!.owner
        }
        return Treatment(
            treatmentId,
            owner,
            dosage,
            drugName,
            estrousCycleId,
            null,
            "",
            price
        )
    }

    private fun updateDosageView() {
        requireView().findViewById<EditText>(R.id.et_drug_dose)
            .setText(dosage.toString())
    }

    private fun bindDataIfAvailable() {
        treatmentEdit?.let {
            requireView().findViewById<EditText>(R.id.et_treatment_name)
                .setText(it.name)
            requireView().findViewById<EditText>(R.id.et_drug_dose)
                .setText(it.doses.toString())
            requireView().findViewById<EditText>(R.id.et_drug_dose_price)
                .setText(it.cost.toString())
            // doses is nullable; when it is null, the counter keeps its default of 0.
            if (it.doses != null) {
                dosage = it.doses
            }
        }
    }

    private fun validate(): Boolean {
        val strTreatmentName: String =
            requireView().findViewById<EditText>(R.id.et_treatment_name).text.toString()
        val strTreatmentDose: String =
            requireView().findViewById<EditText>(R.id.et_drug_dose).text.toString()
        val strTreatmentPrice: String =
            requireView().findViewById<EditText>(R.id.et_drug_dose_price).text.toString()
        var cancel = false
        var focusView: View? = null
        // Fields are checked in order: name, dose, price. Only the first empty one gets an error
        // and focus. For example, if the name and price are both empty, only the name is flagged.
        if (TextUtils.isEmpty(strTreatmentName)) {
            requireView().findViewById<EditText>(R.id.et_treatment_name)
                .error = getString(R.string.empty_field)
            focusView = requireView().findViewById(R.id.et_treatment_name)
            cancel = true
        } else if (TextUtils.isEmpty(strTreatmentDose)) {
            requireView().findViewById<EditText>(R.id.et_drug_dose)
                .error = getString(R.string.empty_field)
            focusView = requireView().findViewById(R.id.et_drug_dose)
            cancel = true
        } else if (TextUtils.isEmpty(strTreatmentPrice)) {
            requireView().findViewById<EditText>(R.id.et_drug_dose_price)
                .error = getString(R.string.empty_field)
            focusView = requireView().findViewById(R.id.et_drug_dose_price)
            cancel = true
        }
        if (cancel) {
            focusView?.requestFocus()
        }
        return !cancel
    }

    companion object {
        private const val PARAM1 = "param1"
        private const val PARAM2 = "param2"

        @JvmStatic
        fun newInstance(param1: Treatment?, estrousCycleId: String) =
            AddTreatmentFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PARAM1, param1)
                    putString(PARAM2, estrousCycleId)
                }
            }
    }
}
