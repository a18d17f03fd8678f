/*
 * Builds the visit form from two arguments, an optional existing visit and its parent cycle. It
 * wires the date pickers and the save button, and fills the fields when a visit is being edited.
 * Saving collects the field text into an EcVisit and asks the fragment-scoped EcVisitViewModel to
 * add or update it. That model's loading, error and message streams drive the progress view and
 * the reply to a completed save.
 */
package com.velredor.app.ui.broodmare.estrascycle

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.EcVisit
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.util.K
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them; they must
 * stay in step.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Form to add a visit to an estrous cycle (ecVisit null) or to edit one. After a save the
 * activity's visit list is reloaded and this screen is popped.
 */
class NewEcVisitFragment : BaseFragment() {
    private var ecVisit: EcVisit? = null
    private var estrousCycle: EstrousCycle? = null
    /**
     * Scoped to this fragment, so its state ends when the fragment is destroyed.
     */
    private val ecVisitViewModel: EcVisitViewModel by viewModels()
    // Shared with NewEstrousCycleFragment, which shows the list from it.
    private val viewModelEstrousCycle: EstrousCycleViewModel by activityViewModels()
    /**
     * Locale.US keeps the digits ASCII on any device. Months and days are zero-padded, so month
     * index 2 and day 5 come out as "03" and "05".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Each date field has its own Calendar. It starts at the current time and keeps the last
     * picked date for the next time the dialog opens.
     */
    private val visitDate = Calendar.getInstance()
    private val nextVisitDate = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            ecVisit = it.getParcelable(ARG_PARAM1)
            estrousCycle = it.getParcelable(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_ec_visit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.txtTitle).setText(R.string.new_visit)
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        requireView().findViewById<EditText>(R.id.et_date_of_visit).setOnClickListener {
            showDatePicker(visitDate, R.id.et_date_of_visit)
        }
        requireView().findViewById<EditText>(R.id.et_date_of_next_visit).setOnClickListener {
            showDatePicker(nextVisitDate, R.id.et_date_of_next_visit)
        }
        requireView().findViewById<Button>(R.id.btn_save_new_visit).setOnClickListener { saveEcVisit() }
        // Fields are pre-filled only when editing; a new visit starts with empty fields.
        ecVisit?.let {
            setFieldText(R.id.et_date_of_visit, it.date)
            setFieldText(R.id.et_ovary_lft, it.ovary_left)
            setFieldText(R.id.et_ovary_rt, it.ovary_right)
            setFieldText(R.id.et_uterine_edema, it.uterus_edema)
            setFieldText(R.id.et_uterus_state, it.uterus_state)
            setFieldText(R.id.et_cervix_state, it.cervix_state)
            setFieldText(R.id.et_tests, it.tests)
            setFieldText(R.id.et_date_of_next_visit, it.next_visit)
        }
        initObservers()
    }

    private fun initObservers() {
        ecVisitViewModel.loadingVisibility.observe(viewLifecycleOwner) {
            // While loading, the form is hidden and the progress layout is shown; the reverse when
            // loading ends.
            requireView().findViewById<ScrollView>(R.id.sv_main_ec_visit).visibility =
                if (it) View.GONE else View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility =
                if (it) View.VISIBLE else View.GONE
        }
        ecVisitViewModel.errorLiveData.observe(viewLifecycleOwner) { showMessageToast(it) }
        // Any message is taken as a successful save. The cycle id is turned into a string for the
        // shared model's reload, then the screen closes.
        ecVisitViewModel.messageLiveData.observe(viewLifecycleOwner) {
            showMessageToast(it)
            viewModelEstrousCycle.getVisitList("${estrousCycle!!.id}")
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private fun saveEcVisit() {
        val date = fieldText(R.id.et_date_of_visit)
        // Only the visit date is required; the other fields may be saved as empty strings.
        if (TextUtils.isEmpty(date)) {
            requireView().findViewById<EditText>(R.id.et_date_of_visit).error = getString(R.string.empty_field)
            return
        }
        // A new visit gets id 0, K.StatusOpen and insemination 0. An edit keeps the existing id,
        // status, insemination and treatments, which this form does not show.
        val visit = EcVisit(
            ecVisit?.id ?: 0,
            ecVisit?.status ?: K.StatusOpen,
            estrousCycle!!.id!!,
            date,
            fieldText(R.id.et_ovary_lft),
            fieldText(R.id.et_ovary_rt),
            fieldText(R.id.et_uterine_edema),
            fieldText(R.id.et_uterus_state),
            fieldText(R.id.et_cervix_state),
            ecVisit?.insemination ?: 0,
            fieldText(R.id.et_tests),
            fieldText(R.id.et_date_of_next_visit),
            ecVisit?.treatments
        )
        // Add or update depends only on whether a visit came in through the arguments.
        if (ecVisit == null) {
            ecVisitViewModel.addEcVisit(visit)
        } else {
            ecVisitViewModel.updateEcVisit(visit)
        }
    }

    private fun showDatePicker(calendar: Calendar, editTextId: Int) {
        DatePickerDialog(
            requireContext(),
            { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                calendar[year, monthOfYear] = dayOfMonth
                setFieldText(editTextId, dateFormat.format(calendar.time))
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
        ).show()
    }

    /**
     * Returns an empty string for a blank field, never null.
     */
    private fun fieldText(id: Int): String = requireView().findViewById<EditText>(id).text.toString()

    private fun setFieldText(id: Int, text: String?) = requireView().findViewById<EditText>(id).setText(text)

    companion object {
        // The visit may be null to open an empty form; the cycle is required because saving and
        // refreshing both use its id.
        @JvmStatic
        fun newInstance(ecVisit: EcVisit?, estrousCycle: EstrousCycle) =
            NewEcVisitFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, ecVisit)
                    putParcelable(ARG_PARAM2, estrousCycle)
                }
            }
    }
}
