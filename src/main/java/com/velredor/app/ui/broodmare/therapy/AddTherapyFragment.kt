/*
 * Creates or edits one Therapy of an estrous cycle and manages the therapy categories it can
 * belong to. The arguments hold the therapy to edit, or null for a new one, and the cycle id. An
 * edited therapy fills the fields and the start date before the views are set up. The
 * fragment-scoped TherapyViewModel loads, adds and deletes categories and saves the therapy. Each
 * category list it delivers fills both the spinner and categories, so a spinner position picks the
 * matching TherapyCategory. On a successful save, the activity-scoped ViewModel reloads the
 * cycle's therapies and the form closes.
 */
package com.velredor.app.ui.broodmare.therapy

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.Therapy
import com.velredor.app.data.model.TherapyCategory
import com.velredor.app.data.model.TherapyCategoryDeletePost
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.util.UIUtils
import java.text.ParseException
import java.util.Calendar

/**
 * Keys of the arguments Bundle, written by newInstance and read in onCreate. They are private to
 * this file, so the same names in TherapyDetailsFragment.kt do not clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Form for the therapy of an estrous cycle: adds one, or edits the Therapy passed in; the therapy
 * categories are picked, added and deleted here too.
 */
class AddTherapyFragment : BaseFragment() {
    private var therapyEdit: Therapy? = null
    private var esCycleId: String? = null
    /**
     * Replaced on each category list delivery. It starts empty, so selectedCategory returns null
     * until the first list arrives.
     */
    private var categories: List<TherapyCategory> = ArrayList()
    /**
     * Start date of the therapy. It defaults to today and is set from the edited therapy in
     * bindDataIfAvailable and by the date picker. On save it is written out with dateFormatter.
     */
    private val startDate = Calendar.getInstance()

    /**
     * Fragment-scoped, so the kept value of addTherapyLiveData does not fire on the next open.
     */
    private val therapyViewModel: TherapyViewModel by viewModels()

    /**
     * Activity-scoped instance whose therapy list the cycle screen shows; reloaded after a save.
     */
    private val therapyViewModelShared: TherapyViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            therapyEdit = it.getParcelable(ARG_PARAM1)
            esCycleId = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_therapy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before initView, so startDate already holds the edited therapy's date when initView
        // draws cal_start.
        bindDataIfAvailable()
        initView()
        initObservers()
        therapyViewModel.getAllTherapyCategories()
    }

    private fun initObservers() {
        therapyViewModel.categoryListLiveData.observe(viewLifecycleOwner) { list ->
            categories = list
            val spinner = requireView().findViewById<Spinner>(R.id.sp_therapy_category)
            spinner.adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                list.map { it.name.toString() })
            // When editing, the therapy's own category is preselected.
            val index = list.indexOfFirst { it.id.toString() == therapyEdit?.category_id.toString() }
            if (index >= 0) {
                spinner.setSelection(index)
            }
        }
        therapyViewModel.addTherapyLiveData.observe(viewLifecycleOwner) {
            // Success path: reload the cycle's therapies in the activity-scoped ViewModel, then
            // return to the previous screen.
            therapyViewModelShared.getTherapyByEsCycleId(esCycleId!!)
            parentFragmentManager.popBackStack()
        }
        therapyViewModel.errorLiveData.observe(viewLifecycleOwner) { showMessageToast(it) }
        therapyViewModel.loadingVisibility.observe(viewLifecycleOwner) {
            showProgress(
                requireView().findViewById<ScrollView>(R.id.sv_main_therapy),
                requireView().findViewById<RelativeLayout>(R.id.rl_progress),
                it
            )
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.txtTitle).setText(R.string.insert_therapy)
        UIUtils.updateDateView(requireView().findViewById(R.id.cal_start), startDate)
        requireView().findViewById<View>(R.id.cal_start).setOnClickListener { showCalendarPicker() }
        requireView().findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { parentFragmentManager.popBackStack() }
        requireView().findViewById<Button>(R.id.btn_add_category)
            .setOnClickListener { attemptAddCategory() }
        requireView().findViewById<Button>(R.id.btn_delete_category)
            .setOnClickListener { showDeleteCategoryDialog() }
        requireView().findViewById<Button>(R.id.btn_save_therapy).setOnClickListener {
            if (validate()) {
                attemptSaveTherapy()
            }
        }
    }

    private fun bindDataIfAvailable() {
        therapyEdit?.let {
            requireView().findViewById<EditText>(R.id.et_drug).setText(it.drug?.toString())
            requireView().findViewById<EditText>(R.id.et_dose).setText(it.dose?.toString())
            requireView().findViewById<EditText>(R.id.et_route).setText(it.route?.toString())
            requireView().findViewById<EditText>(R.id.et_frequency).setText(it.frequency?.toString())
            requireView().findViewById<EditText>(R.id.et_days_duration)
                .setText(it.days_duration?.toString())
            try {
                if (it.start_date != null) {
                    // dateFormatter is the yyyy-MM-dd formatter declared in
                    // TherapyDetailsFragment.kt. A start_date in any other form throws
                    // ParseException, which is only logged, and startDate stays at today.
                    startDate.time = dateFormatter.parse(it.start_date)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    private fun showCalendarPicker() {
        DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                startDate.set(year, month, dayOfMonth)
                UIUtils.updateDateView(requireView().findViewById(R.id.cal_start), startDate)
            },
            startDate.get(Calendar.YEAR),
            startDate.get(Calendar.MONTH),
            startDate.get(Calendar.DATE)
        ).show()
    }

    private fun selectedCategory(): TherapyCategory? {
        // selectedItemPosition is -1 while the spinner has no selection. getOrNull turns that, or
        // any position past the end of categories, into null.
        val position = requireView().findViewById<Spinner>(R.id.sp_therapy_category).selectedItemPosition
        return categories.getOrNull(position)
    }

    private fun attemptAddCategory() {
        val etCategory = requireView().findViewById<EditText>(R.id.et_category_name)
        val name = etCategory.text.toString()
        // Only a zero-length name is refused. Otherwise the field is cleared before the request,
        // and the category is sent with a null id as a new one.
        if (TextUtils.isEmpty(name)) {
            etCategory.error = getString(R.string.empty_field)
            return
        }
        etCategory.setText("")
        therapyViewModel.addCategory(TherapyCategory(id = null, name = name))
    }

    private fun showDeleteCategoryDialog() {
        // With no category selected the button does nothing. Otherwise the delete request is sent
        // only after the user confirms in the dialog.
        val category = selectedCategory() ?: return
        AlertDialog.Builder(context)
            .setTitle(R.string.attention)
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                therapyViewModel.deleteCategory(TherapyCategoryDeletePost(category.id.toString()))
            }
            .setNegativeButton(android.R.string.no, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    private fun textOf(id: Int): String {
        return requireView().findViewById<EditText>(id).text.toString()
    }

    private fun validate(): Boolean {
        // Checks run in order: a category, then drug, then days duration. Dose, route and
        // frequency may stay empty.
        if (selectedCategory() == null) {
            showMessageToast(getString(R.string.select_category))
            return false
        }
        // Checks stop at the first empty field, as in the treatment form.
        for (id in arrayOf(R.id.et_drug, R.id.et_days_duration)) {
            if (TextUtils.isEmpty(textOf(id))) {
                requireView().findViewById<EditText>(id).error = getString(R.string.empty_field)
                requireView().findViewById<EditText>(id).requestFocus()
                return false
            }
        }
        return true
    }

    private fun attemptSaveTherapy() {
        // Built only after validate() has checked that a category is selected and the days field
        // is not empty. A new therapy gets id "0", and an edited one keeps its own id.
        val therapy = Therapy(
            id = therapyEdit?.id ?: "0",
            es_cycle = esCycleId!!,
            category_id = selectedCategory()!!.id,
            drug = textOf(R.id.et_drug),
            dose = textOf(R.id.et_dose),
            route = textOf(R.id.et_route),
            frequency = textOf(R.id.et_frequency),
            start_date = dateFormatter.format(startDate.time),
            days_duration = textOf(R.id.et_days_duration).toInt()
        )
        // therapyEdit alone decides between add and update, matching the id chosen above.
        if (therapyEdit == null) {
            therapyViewModel.addTherapy(therapy)
        } else {
            therapyViewModel.updateTherapy(therapy)
        }
    }

    companion object {
        /**
         * A null therapy opens the form for a new one in the cycle esCycleId.
         */
        @JvmStatic
        fun newInstance(therapy: Therapy?, esCycleId: String?) =
            AddTherapyFragment().apply {
                // The save path reads esCycleId with !!, so callers pass it for both a new and an
                // edited therapy.
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, therapy)
                    putString(ARG_PARAM2, esCycleId)
                }
            }
    }
}
