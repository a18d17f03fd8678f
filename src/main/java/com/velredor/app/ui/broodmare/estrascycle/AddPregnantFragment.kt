/*
 * Shows a pregnancy diagnosis screen for one estrous cycle. It loads a pregnancy cycle by id, puts
 * its expected birth date in the calendar view and starts the pregnancy screen for it. Arguments
 * are copied into top-level variables, which every instance of the class shares. onViewCreated
 * parses the ovulation date into deliveryDate, which seeds the date view and the picker. The start
 * button forwards the pregnancy screen's result to whoever started this activity, then finishes
 * it.
 */
package com.velredor.app.ui.broodmare.estrascycle

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.velredor.app.R
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleActivity
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleViewModel
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.util.DateView
import com.velredor.app.util.UIUtils
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * File-level, not per instance: each onCreate overwrites them, and they outlive the fragment.
 */
private var estrousCycle: EstrousCycle? = null
private var ovulationDate: String? = null
private var diagnosisDate: String? = null
private var prCycleId: String? = null

class AddPregnantFragment : BaseFragment() {
    private var openPgCycle: PregnancyCycle? = null
    private val pregnancyCycleVM: PregnancyCycleViewModel by viewModels()
    /**
     * Starts as the current time, then is set from the ovulation date; the date picker reads and
     * changes it.
     */
    private val deliveryDate: Calendar = Calendar.getInstance()
    /**
     * Parses and matches year-month-day strings, for both the ovulation date and
     * birth_preview_date.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            estrousCycle = it.getParcelable("param1")
            ovulationDate = it.getString("param2")
            diagnosisDate = it.getString("param3")
            prCycleId = it.getString("param4")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_pregnant, container, false)
    }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs ovulationDate to be non-null and in dateFormat's pattern; otherwise !! or parse
        // throws.
        deliveryDate.time = dateFormat.parse(ovulationDate!!)
        initView(view)
    }

    private fun initView(view: View) {
        // Needs prCycleId from the arguments; the loaded cycle arrives in the pregnancyCycle
        // observer below.
        pregnancyCycleVM.getPregnancyCycleById(prCycleId!!)
        requireView().findViewById<TextView>(R.id.txtTitle).setText(R.string.pregnancy_diagnosis)
        UIUtils.updateDateView(view, deliveryDate)
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { requireActivity().supportFragmentManager.popBackStack() }
        requireView().findViewById<Button>(R.id.btn_start_pregnancy_cycle).setOnClickListener {gotoPregnancyCycle()}
        requireView().findViewById<DateView>(R.id.cal_view).setOnClickListener {showCalendarPicker()}
        pregnancyCycleVM.loadingVisibility.observe(viewLifecycleOwner, Observer {
            when (it) {
                // Shows progress while loading and hides it through UIUtils when the request ends.
                true -> requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
                else -> UIUtils.hideView(requireView().findViewById<RelativeLayout>(R.id.rl_progress))
            }
        })
        pregnancyCycleVM.errorLiveData.observe(viewLifecycleOwner, Observer{
            showMessageToast(it)
        })
        // Storing the cycle enables the start button; the calendar view then shows its birth
        // preview date over the ovulation date, while deliveryDate keeps the ovulation date.
        pregnancyCycleVM.pregnancyCycle.observe(viewLifecycleOwner, Observer{
            openPgCycle = it
            requireView().findViewById<DateView>(R.id.cal_view).setDate(dateFormat.parse(it.birth_preview_date))
        })
    }

    /**
     * Guards against a tap before the pregnancy cycle has loaded.
     */
    private fun gotoPregnancyCycle() {
        if(openPgCycle==null) {
            showMessageToast("No PregnancyCycle found! Try again.")
            return
        }
        // The pregnancy screen's result goes to the screen that opened this activity, so it is
        // started before this activity finishes.
        val intent = Intent(activity, PregnancyCycleActivity::class.java)
        // Forwarding needs this activity to have been started for a result, which
        // estrousCycleForResult in the details screen does.
        intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
        intent.putExtra("pregnancy_cycle", openPgCycle)
        intent.putExtra("estrous_cycle", estrousCycle)
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Calendar and DatePickerDialog both count months from zero, so values pass between them
     * unchanged; each pick updates deliveryDate and redraws the date view.
     */
    private fun showCalendarPicker() {
        val datePickerDialog = DatePickerDialog(requireContext(),
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                deliveryDate.set(year, monthOfYear, dayOfMonth)
                UIUtils.updateDateView(requireView(), deliveryDate)
            }, // set listener
            deliveryDate.get(Calendar.YEAR),
            deliveryDate.get(Calendar.MONTH),
            deliveryDate.get(Calendar.DATE)
        )

        datePickerDialog.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(estrousCycle: EstrousCycle, ovulationDateString: String, diagnosisDateString: String, prCycleId: String) =
            AddPregnantFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("param1", estrousCycle)
                    putString("param2", ovulationDateString)
                    putString("param3", diagnosisDateString)
                    putString("param4", prCycleId)
                }
            }
    }

}
