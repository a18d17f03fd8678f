/*
 * Read-only view of one Therapy, with an optional edit button that opens AddTherapyFragment for
 * the same therapy and cycle. The category first appears as its raw id. The fragment's
 * TherapyViewModel then delivers the category details and the name replaces it. The
 * activity-scoped TherapyViewModel's therapy list is also observed, so when that list reloads
 * after an edit is saved, the screen rebinds. The file also declares the package-level
 * dateFormatter that AddTherapyFragment uses.
 */
package com.velredor.app.ui.broodmare.therapy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.Therapy
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.util.UIUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * Package-level and shared with AddTherapyFragment, so dates are parsed and written in one
 * yyyy-MM-dd pattern with Locale.US digits.
 */
val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
class TherapyDetailsFragment : BaseFragment() {
    private var therapy: Therapy? = null
    // Read from the arguments in onCreate. newInstance always stores it, with true as the default.
    private var editEnabled = true
    private val therapyViewModel: TherapyViewModel by viewModels()
    // The cycle screen's list, reloaded once an edit of this therapy is saved.
    private val therapyViewModelShared: TherapyViewModel by activityViewModels()
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 The therapy to show.
         * @param editEnabled Whether the edit button is shown.
         * @return A new instance of fragment TherapyDetailsFragment.
         */
        @JvmStatic
        fun newInstance(param1: Therapy, editEnabled: Boolean = true) =
            TherapyDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, param1)
                    putBoolean(ARG_PARAM2, editEnabled)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            therapy = it.getParcelable(ARG_PARAM1)
            editEnabled = it.getBoolean(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_therapy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requested before the observers attach. LiveData hands its latest value to an observer
        // once it is added, so the name still arrives.
        therapyViewModel.getCategoryById(therapy!!.category_id.toString())
        initView()
        initTherapyViewModelObserver()
        bindTherapyData(therapy!!)
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.txtTitle).setText(getString(R.string.insert_therapy))
        requireView().findViewById<TextView>(R.id.btn_edit).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener { gotoBack() }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { gotoBack() }
        requireView().findViewById<TextView>(R.id.btn_edit).setOnClickListener { gotoTherapyEdit() }
        if(!editEnabled)
            requireView().findViewById<TextView>(R.id.btn_edit).visibility = View.GONE
    }

    private fun gotoTherapyEdit() {
        doFragmentTransaction(
            AddTherapyFragment.newInstance(
                therapy!!,
                therapy!!.es_cycle
            ),
            R.id.fl_new_estrous_holder,
            "param1_seed_selection"
        )
    }

    private fun bindTherapyData(therapy: Therapy) {
        // Shows the category id until categoryDetailsLiveData writes the name over it.
        requireView().findViewById<TextView>(R.id.tv_therapy_category).setText(therapy.category_id.toString())
        requireView().findViewById<TextView>(R.id.tv_drug_name).text = therapy.drug.toString()
        requireView().findViewById<TextView>(R.id.tv_dosage).text = therapy.dose.toString()
        requireView().findViewById<TextView>(R.id.tv_medicine_administration).text = therapy.route.toString()
        requireView().findViewById<TextView>(R.id.tv_medicine_frequency).text = therapy.frequency.toString()
        try {
            // With no start_date, or one that fails to parse, neither date view is set.
            if(therapy.start_date != null){
                val cal = Calendar.getInstance()
                cal.time = dateFormatter.parse(therapy.start_date)
                UIUtils.updateDateView(requireView().findViewById(R.id.cal_start), cal)
                // The end date is the start plus days_duration, with Calendar rolling over into
                // the next month. For example, a start on the 28th of a 30-day month with 7 days
                // shows the 5th of the next month. Without a duration, cal_end is left as the
                // layout drew it.
                if(therapy.days_duration != null){
                    cal.add(Calendar.DAY_OF_MONTH, therapy.days_duration!!)
                    UIUtils.updateDateView(requireView().findViewById(R.id.cal_end), cal)
                }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    private fun initTherapyViewModelObserver() {
        therapyViewModel.categoryDetailsLiveData.observe(viewLifecycleOwner, {
            requireView().findViewById<TextView>(R.id.tv_therapy_category).text = it.name.toString()
        })
        therapyViewModelShared.therapyListLiveData.observeNew(viewLifecycleOwner) { list ->
            therapy = list.firstOrNull() ?: return@observeNew
            therapyViewModel.getCategoryById(therapy!!.category_id.toString())
            bindTherapyData(therapy!!)
        }
    }

    private fun gotoBack() {
        requireActivity().supportFragmentManager.popBackStack()
    }
}
