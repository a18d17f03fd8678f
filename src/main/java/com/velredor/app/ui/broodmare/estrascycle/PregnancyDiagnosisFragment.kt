/*
 * Records the outcome of a pregnancy check for one estrous cycle, which is passed in through the
 * arguments bundle. The user picks an ovulation date and a diagnosis date, then taps a pregnant or
 * not-pregnant icon. Each tap checks that both dates are set and asks for confirmation in a
 * dialog. A pregnant result updates the cycle and adds a pregnancy cycle. A not-pregnant result
 * only closes the cycle. The `pregnant` flag is set before the view model calls, and the LiveData
 * observers read it to choose the next screen.
 */
package com.velredor.app.ui.broodmare.estrascycle

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.ui.common.BaseFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Bundle key that newInstance writes the EstrousCycle under and onCreate reads it back from.
 */
private const val ARG_PARAM1 = "param1"

class PregnancyDiagnosisFragment : BaseFragment() {
    /**
     * Stays null until onCreate reads the arguments. The later `!!` uses assume the fragment was
     * built through newInstance.
     */
    private var estrousCycle: EstrousCycle? = null

    /**
     * Holds a yyyy-MM-dd string set only by its date picker. Null means no date has been picked
     * yet, which validate rejects.
     */
    private var diagnosisDateString: String? = null
    private var ovulationDateString: String? = null
    /**
     * Written in the confirm dialogs before any view model call, so the observers know which
     * screen to open when results arrive.
     */
    private var pregnant = false
    private val estrousCycleViewModel: EstrousCycleViewModel by viewModels()
    private val pregnancyViewModel: PregnancyViewModel by viewModels()
    /**
     * Both calendars start at the current time and keep the last picked date, so reopening a
     * picker shows the previous choice.
     */
    private val diagnosisDate = Calendar.getInstance()
    private val ovulationDate = Calendar.getInstance()
    /**
     * Locale.US keeps the formatted digits ASCII; a picked zero-based month 2 with day 5 formats
     * as "-03-05".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            estrousCycle = it.getParcelable(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pregnancy_diagnosis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObservers()
        // Sets the shared toolbar title after the click handlers are wired.
        requireView().findViewById<TextView>(R.id.txtTitle).setText(R.string.pregnancy_diagnosis)
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        requireView().findViewById<EditText>(R.id.et_diagnosis_date)
            .setOnClickListener { showDiagnosisDatePicker() }
        requireView().findViewById<EditText>(R.id.et_ovulation_date)
            .setOnClickListener { showOvulationDatePicker() }
        requireView().findViewById<ImageView>(R.id.iv_pregnant).setOnClickListener {
            // Opens the confirmation only when both dates are filled. Otherwise validate marks the
            // offending field and nothing is sent.
            if (validate()) {
                AlertDialog.Builder(context)
                    .setTitle(R.string.pregnant)
                    .setMessage(R.string.are_you_sure)
                    .setPositiveButton(
                        R.string.yes
                    ) { _, _ ->
                        pregnant = true
                        // Passing "open" keeps the estrous cycle open while marking it pregnant
                        // and creating the linked pregnancy record.
                        updatePregnancyCycle("open")
                    }
                    .setNegativeButton(R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert).show()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_not_pregnant).setOnClickListener {
            if (validate()) {
                AlertDialog.Builder(context)
                    .setTitle(R.string.reprod_state_non_pregnant)
                    .setMessage(R.string.are_you_sure)
                    .setPositiveButton(
                        R.string.yes
                    ) { _, _ ->
                        pregnant = false
                        // Closes the cycle with pregnant = 0 and creates no pregnancy record.
                        // Navigation then comes from the updateLiveData observer.
                        estrousCycle!!.status = "close"
                        estrousCycle!!.pregnant = 0
                        estrousCycleViewModel.updateEstrousCycle(estrousCycle!!)
                    }
                    .setNegativeButton(R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert).show()
            }
        }
    }

    private fun updatePregnancyCycle(esCycleStatus: String) {
        // Sends the cycle update first and then the pregnancy insert. Navigation waits on the
        // insert's messageLiveData result, not on the update.
        attemptUpdateCycle(esCycleStatus)
        attemptAddPregnancy()
    }

    private fun initObservers() {
        pregnancyViewModel.errorLiveData.observe(viewLifecycleOwner) { showMessageToast(it) }
        pregnancyViewModel.loadingVisibility.observe(viewLifecycleOwner) {
            showProgress(
                it, requireView()
                    .findViewById<LinearLayout>(R.id.ll_pregnancy_diagnosis)
            )
        }
        // The emitted value is used as the new pregnancy cycle id and forwarded to
        // AddPregnantFragment.
        pregnancyViewModel.messageLiveData.observe(viewLifecycleOwner) {
            showMessageToast("Pr cycle added")
            if (pregnant) {
                gotoPregnantView(it)
            } else {
                gotoNotPregnantView()
            }
        }
        // Fires for both outcomes, but navigates only when not pregnant. In the pregnant path,
        // messageLiveData drives navigation instead, so the screen is not replaced twice.
        estrousCycleViewModel.updateLiveData.observe(viewLifecycleOwner) {
            showMessageToast(it)
            if (!pregnant) gotoNotPregnantView()
        }
    }

    private fun validate(): Boolean {
        // Ovulation date is checked first, so at most one field gets an error per tap. It shows
        // the empty-field text joined to the field name by a comma.
        return if (TextUtils.isEmpty(ovulationDateString)) {
            requireView().findViewById<EditText>(R.id.et_ovulation_date).error =
                getString(R.string.empty_field) + "," + getString(R.string.ovulation_date)
            false
        } else if (TextUtils.isEmpty(diagnosisDateString)) {
            requireView().findViewById<EditText>(R.id.et_diagnosis_date).error =
                getString(R.string.empty_field) + "," + getString(R.string.diagnosis_date)
            false
        } else true
    }

    /**
     * Relies on validate having passed, since both date strings are unwrapped with `!!`.
     */
    private fun gotoPregnantView(prCycleId: String) {
        doFragmentTransaction(
            AddPregnantFragment.newInstance(
                estrousCycle!!,
                ovulationDateString!!,
                diagnosisDateString!!,
                prCycleId
            ), "param1_seed_selection"
        )
    }

    private fun gotoNotPregnantView() {
        doFragmentTransaction(
            NotPregnantFragment.newInstance(estrousCycle!!.broodmare.toString()),
            "param1_seed_selection"
        )
    }

    private fun attemptUpdateCycle(status: String) {
        // Sets pregnant = 1 whatever status is passed; only "open" reaches here in this class.
        estrousCycle!!.status = status
        estrousCycle!!.pregnant = 1
        estrousCycleViewModel.updateEstrousCycle(estrousCycle!!)
    }

    private fun attemptAddPregnancy() {
        // The only caller runs after pregnant is set true, so ends is "0" on every path shown.
        val ends = if (pregnant) "0" else "1"
        // Fields are positional; the leading 0 is passed as the id alongside the broodmare, the
        // estrous cycle id and both chosen dates.
        val cycle = PregnancyCycle(
            0,
            estrousCycle!!.broodmare,
            estrousCycle!!.id,
            ovulationDateString,
            diagnosisDateString,
            null,
            null,
            null,
            0,
            0,
            0,
            null,
            "",
            ends,
            null,
            null,
            null
        )
        pregnancyViewModel.addPregnancyCycle(cycle)
    }

    private fun showDiagnosisDatePicker() {
        DatePickerDialog(
            requireContext(),
            { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                diagnosisDate[year, monthOfYear] = dayOfMonth
                // DatePicker months are zero-based like Calendar.MONTH, so they pass through
                // unchanged. Only year, month and day are replaced, and the time of day is kept.
                diagnosisDateString = dateFormat.format(diagnosisDate.time)
                requireView().findViewById<EditText>(R.id.et_diagnosis_date)
                    .setText(diagnosisDateString)
            }, diagnosisDate[Calendar.YEAR], diagnosisDate[Calendar.MONTH], diagnosisDate[Calendar.DAY_OF_MONTH]
        ).show()
    }

    private fun showOvulationDatePicker() {
        DatePickerDialog(
            requireContext(),
            { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                ovulationDate[year, monthOfYear] = dayOfMonth
                // Shown in the field and stored as the string that validate and the records use.
                ovulationDateString = dateFormat.format(ovulationDate.time)
                requireView().findViewById<EditText>(R.id.et_ovulation_date)
                    .setText(ovulationDateString)
            },
            ovulationDate[Calendar.YEAR], ovulationDate[Calendar.MONTH], ovulationDate[Calendar.DAY_OF_MONTH]
        ).show()
    }

    private fun doFragmentTransaction(nextFrag: Fragment?, tag: String?) {
        // Replaces the content of fl_new_estrous_holder, tagging the transaction with the given
        // tag.
        super.doReplaceFragmentTransaction(nextFrag, R.id.fl_new_estrous_holder, tag)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment PregnancyDiagnosisFragment.
         */
        @JvmStatic
        fun newInstance(param1: EstrousCycle): PregnancyDiagnosisFragment {
            val fragment = PregnancyDiagnosisFragment()
            val args = Bundle()
            // Stores the cycle as a Parcelable so the system can restore it with the fragment when
            // the fragment is recreated.
            args.putParcelable(ARG_PARAM1, param1)
            fragment.arguments = args
            return fragment
        }
    }
}
