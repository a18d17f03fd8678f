/*
 * Adds a new visit or edits an existing one within a pregnancy cycle. Two visit dates come from
 * date pickers and four text fields come from the form. Arguments give an optional visit and the
 * cycle id. When a visit is given, onViewCreated binds it into the form after wiring the views.
 * Save runs validate, then getPrVisitValues, then either addPrVisit or updatePrVisit, chosen by
 * the -1 id marker. A success message from the view model refreshes the activity-scoped visit list
 * for the cycle and pops this fragment.
 */
package com.velredor.app.ui.broodmare.pregnancycycle

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels

import com.velredor.app.R
import com.velredor.app.data.model.PrVisit
import com.velredor.app.util.UIUtils
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [NewPrVisitFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class NewPrVisitFragment : Fragment() {

    /**
     * Sends the add and update requests for this screen. Its loading, error and message feeds are
     * observed in initObservers.
     */
    private val prVisitViewModel:PrVisitViewModel by viewModels()
    // Scoped to the hosting activity so the visit list screen sees the refresh
    private val prVisitViewModelShared:PrVisitViewModel by viewModels({ requireActivity() })

    /**
     * Null when creating a visit from scratch. getPrVisitValues then builds one with id -1 and
     * stores it here, so later saves reuse that same object.
     */
    private var prVisit: PrVisit? = null
    private var pregnancyCycleId: String? = null

    /**
     * Locale.US keeps the formatted digits and separators fixed whatever the device language.
     */
    private val dateFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
    private val newVisitCalendar: Calendar by lazy { Calendar.getInstance() }
    private val nextVisitCalendar: Calendar by lazy { Calendar.getInstance() }
    /**
     * These strings, not the calendars, are what validate checks and what gets saved. They stay
     * null until a date is picked or bound.
     */
    private var newVisitDate: String? = null
    private var nextVisitDate: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            prVisit = it.getParcelable(ARG_PARAM1)
            pregnancyCycleId = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_pr_visit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initVisitDatePicker()
        initNextVisitDatePicker()
        initObservers()
        // Binding runs after the listeners are set up and goes through requireView, so the view
        // must already exist.
        if (prVisit!=null){
            bindPrVisitData()
        }
    }

    private fun initObservers(){
        prVisitViewModel.loadingVisibility.observe(viewLifecycleOwner) { isLoading ->
            toggleProgress(progress = isLoading)
        }

        prVisitViewModel.errorLiveData.observe(viewLifecycleOwner) { errorMessage ->
            showToastMessage(errorMessage)
        }

        // Each success message reloads the shared list for this cycle before popping back, so
        // pregnancyCycleId must have been passed to newInstance.
        prVisitViewModel.messageLiveData.observe(viewLifecycleOwner) { message ->
            showToastMessage(message)
            prVisitViewModelShared.getPrVisitList(pregnancyCycleId!!)
            goBackToNewCycleFragment()
        }
    }

    /**
     * Swaps the form and the progress overlay so only one of them shows at a time.
     */
    private fun toggleProgress(progress: Boolean) {
        if (progress) {
            requireView().findViewById<ScrollView>(R.id.sv_main_pr_visit).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ScrollView>(R.id.sv_main_pr_visit).visibility = View.VISIBLE
            UIUtils.hideView(requireView().findViewById<RelativeLayout>(R.id.rl_progress))
        }
    }

    private fun bindPrVisitData(){
        // Stored dates are copied into the date strings as well as the labels, so an unchanged
        // existing visit still passes validate and keeps its dates.
        newVisitDate = prVisit?.date
        nextVisitDate = prVisit?.next_visit
        updateNewVisitDateLabel()
        updateNextVisitDateLabel()
        // The ovary values are turned into text with toString, while fetus and placenta are set
        // directly.
        requireView().findViewById<EditText>(R.id.et_ovary_lft).setText(prVisit?.ovary_left.toString())
        requireView().findViewById<EditText>(R.id.et_ovary_rt).setText(prVisit?.ovary_right.toString())
        requireView().findViewById<EditText>(R.id.et_fetus).setText(prVisit?.fetus)
        requireView().findViewById<EditText>(R.id.et_utero_plancentral_unit).setText(prVisit?.placenta_unity)
    }

    private fun initNextVisitDatePicker() {
        requireView().findViewById<EditText>(R.id.et_date_of_next_visit).setOnClickListener {
            showNextVisitDatePicker()
        }
    }

    /**
     * The picker returns a full date and time. Formatting with yyyy-MM-dd keeps only the day, and
     * that string is what gets saved.
     */
    private fun showNextVisitDatePicker() {
        SingleDateAndTimePickerDialog.Builder(this.context)
            .mainColor(
                resources.getColor(
                    R.color.app_green
                )
            )
            .displayListener(object : SingleDateAndTimePickerDialog.DisplayListener {
                override fun onDisplayed(picker: SingleDateAndTimePicker) {
                }

                override fun onClosed(picker: SingleDateAndTimePicker) {}
            })
            .title(getString(R.string.new_visit_date))
            .listener { date ->
                nextVisitCalendar.time = date
                nextVisitDate = dateFormatter.format(nextVisitCalendar.time)
                updateNextVisitDateLabel()
            }
            .display()
    }

    /**
     * Shows nextVisitDate exactly as stored, so a null date leaves the field empty.
     */
    private fun updateNextVisitDateLabel() {
        val et = requireView().findViewById<EditText>(R.id.et_date_of_next_visit)
        et.setText(nextVisitDate)
    }

    private fun updateNewVisitDateLabel(){
        val et = requireView().findViewById<EditText>(R.id.et_date_of_visit)
        et.setText(newVisitDate)
    }

    private fun initVisitDatePicker() {
        requireView().findViewById<EditText>(R.id.et_date_of_visit).setOnClickListener {
            showNewVisitDatePicker()
        }
    }

    /**
     * Works like the next-visit picker and uses the same title string, but writes newVisitDate and
     * its own calendar.
     */
    private fun showNewVisitDatePicker(){
        SingleDateAndTimePickerDialog.Builder(this.context)
            .mainColor(
                resources.getColor(
                    R.color.app_green
                )
            )
            .displayListener(object : SingleDateAndTimePickerDialog.DisplayListener {
                override fun onDisplayed(picker: SingleDateAndTimePicker) {
                }

                override fun onClosed(picker: SingleDateAndTimePicker) {}
            })
            .title(getString(R.string.new_visit_date))
            .listener { date ->
                newVisitCalendar.time = date
                newVisitDate = dateFormatter.format(newVisitCalendar.time)
                updateNewVisitDateLabel()
            }
            .display()
    }

    private fun initView(){
        requireView().findViewById<TextView>(R.id.txtTitle).setText(R.string.new_visit)
        requireView().findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { goBackToNewCycleFragment() }

        // Save calls postPrVisit directly, without going through the calendar dialog below.
        requireView().findViewById<Button>(R.id.btn_save_new_visit).setOnClickListener {
            postPrVisit()
        }
    }

    /**
     * Either button leads to postPrVisit, so the answer does not change what is sent.
     */
    private fun showAddNextVisitToCalendarDialog(){
        val builder = AlertDialog.Builder(
            requireContext()
        )
        builder.setMessage(R.string.save_next_visit_to_calendar_message)
        builder.setPositiveButton(
            android.R.string.ok
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            postPrVisit()
        }
        builder.setNegativeButton(
            android.R.string.cancel
        ) { dialog: DialogInterface, _: Int ->
            dialog.cancel()
            postPrVisit()
        }
        builder.show()
    }

    /**
     * Nothing is sent when validate fails. The field error and focus set there are the only
     * feedback.
     */
    private fun postPrVisit(){
        if (validate()){
            val prVisit = getPrVisitValues()
            // Checked after getPrVisitValues has assigned prVisit. With no visit in the arguments,
            // prVisit becomes a new object with id -1 and the add branch runs. A visit bound from
            // the arguments keeps its own id and is updated.
            if (isNewVisit()){
                prVisitViewModel.addPrVisit(prVisit)
            }else{
                prVisitViewModel.updatePrVisit(prVisit)
            }
        }
    }

    /**
     * True only for the -1 id that getPrVisitValues gives a freshly built visit. A null prVisit
     * yields false.
     */
    private fun isNewVisit():Boolean{
        return prVisit?.id == -1
    }

    private fun getPrVisitValues():PrVisit{

        val ovaryLeft = requireView().findViewById<EditText>(R.id.et_ovary_lft).text.toString()
        val ovaryRight = requireView().findViewById<EditText>(R.id.et_ovary_rt).text.toString()
        val placentaUnity = requireView().findViewById<EditText>(R.id.et_utero_plancentral_unit).text.toString()
        val fetus = requireView().findViewById<EditText>(R.id.et_fetus).text.toString()

        // Edits the existing object in place, so the field and the returned value are the same
        // instance.
        if (prVisit != null){
            prVisit?.ovary_left = ovaryLeft
            prVisit?.ovary_right = ovaryRight
            prVisit?.date = newVisitDate
            prVisit?.next_visit = nextVisitDate
            prVisit?.placenta_unity = placentaUnity
            prVisit?.fetus = fetus

            return prVisit!!
        }else{
            // Id -1 marks the visit as new for isNewVisit. The remaining values are passed in the
            // order shown, with the cycle id taken from the arguments.
            prVisit = PrVisit(
                -1,
                pregnancyCycleId!!,
                newVisitDate,
                ovaryLeft,
                ovaryRight,
                placentaUnity,
                fetus,
                nextVisitDate)
            return prVisit as PrVisit
        }
    }

    /**
     * Returns true when every required field is filled. Only the first empty field, checked in
     * top-to-bottom order, gets an error message and focus; the rest are checked again on the next
     * save.
     */
    private fun validate(): Boolean{
        // valid stays false unless every empty-field branch is skipped and the else branch is
        // reached.
        var valid = false
        var view: View? = null

        val ovaryLeft = requireView().findViewById<EditText>(R.id.et_ovary_lft).text.toString()
        val ovaryRight = requireView().findViewById<EditText>(R.id.et_ovary_rt).text.toString()
        val placentaUnity = requireView().findViewById<EditText>(R.id.et_utero_plancentral_unit).text.toString()
        val fetus = requireView().findViewById<EditText>(R.id.et_fetus).text.toString()

        when {
            // The next visit date is not among the required fields and may be saved as null.
            TextUtils.isEmpty(newVisitDate) -> {
                requireView().findViewById<EditText>(R.id.et_date_of_visit).error = getString(R.string.empty_field)
                view =  requireView().findViewById<EditText>(R.id.et_date_of_visit)
            }
            TextUtils.isEmpty(ovaryLeft) -> {
                requireView().findViewById<EditText>(R.id.et_ovary_lft).error = getString(R.string.empty_field)
                view =  requireView().findViewById<EditText>(R.id.et_ovary_lft)
            }
            TextUtils.isEmpty(ovaryRight) -> {
                requireView().findViewById<EditText>(R.id.et_ovary_rt).error = getString(R.string.empty_field)
                view =  requireView().findViewById<EditText>(R.id.et_ovary_rt)
            }
            TextUtils.isEmpty(placentaUnity) -> {
                requireView().findViewById<EditText>(R.id.et_utero_plancentral_unit).error = getString(R.string.empty_field)
                view =  requireView().findViewById<EditText>(R.id.et_utero_plancentral_unit)
            }
            TextUtils.isEmpty(fetus) -> {
                requireView().findViewById<EditText>(R.id.et_fetus).error = getString(R.string.empty_field)
                view =  requireView().findViewById<EditText>(R.id.et_fetus)
            }
            else -> {
                valid = true
            }
        }

        // Moves focus to the flagged field. When everything is valid, view is null and focus does
        // not change.
        view?.requestFocus()
        return valid
    }

    private fun showToastMessage(message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    /**
     * Pops the parent fragment manager's back stack. It is used by the back arrow and after each
     * successful save.
     */
    private fun goBackToNewCycleFragment() {
        val fm: FragmentManager = parentFragmentManager
        fm.popBackStack()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param pregnancyCycleId Parameter 2.
         * @return A new instance of fragment NewPrVisitFragment.
         */
        @JvmStatic
        fun newInstance(param1: PrVisit?, pregnancyCycleId: String) =
            NewPrVisitFragment().apply {
                // The cycle id is always stored. The visit may be null, which leads to the
                // new-visit path.
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, pregnancyCycleId)
                }
            }
    }

}
