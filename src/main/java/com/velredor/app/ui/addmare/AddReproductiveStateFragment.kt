/*
 * Lets the user pick a reproductive state from two radio groups and a delivery date, builds one
 * state string from that choice, and saves it into an activity-scoped view model. The outer group
 * chooses maiden, delivery date or non-pregnant. Only the non-pregnant choice shows the inner
 * group, whose four options refine the string, and only the delivery choice shows the date label
 * that opens a picker. Both listeners and the picker write the local reproductiveState, and the
 * save button pushes it to the view model and pops the back stack. The view model's observed value
 * checks the radio buttons again, which re-runs the listeners, so the observer must check the
 * outer button before the inner one.
 */
package com.velredor.app.ui.addmare

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.ui.common.BaseFragment
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Bundle key under which newInstance stores param1 and onCreate reads it back.
 */
private const val ARG_PARAM1 = "param1"

class AddReproductiveStateFragment : BaseFragment() {
    /**
     * Filled from the arguments in onCreate; stays null when the fragment was created without
     * them.
     */
    private var param1: String? = null
    /**
     * The owner producer returns the activity, so this is the activity's instance, and a value set
     * here outlives this fragment being popped.
     */
    private val viewModel by viewModels<AddBroodmareViewModel> ({requireActivity()})
    /**
     * State string being built; null until a listener, the picker or the observer sets it, and
     * while null the save button writes nothing.
     */
    private var reproductiveState: String? = null
    /**
     * Formats the picked date for both the label and the saved state, so a delivery state always
     * carries a day/month/year date.
     */
    val sdf = SimpleDateFormat("dd/MM/yyyy")

    /**
     * Keys saved as the state; index 0 is the maiden choice and index 2 the plain non-pregnant
     * choice.
     */
    val reprodStatesTitles = arrayOf("reprod_state_maiden", "reprod_state_childbirth", "reprod_state_non_pregnant")
    /**
     * Indexes 0 to 3 line up with rb_not_covered and rb_infertility_type_1 to 3. The observer
     * matches saved values against these exact strings, including the " - " separator, so editing
     * one stops that choice from being restored.
     */
    val nonPregStatesTitles = arrayOf("reprod_state_not_covered", "infertility_state_1 - infertility_state_1_description", "infertility_state_2 - infertility_state_2_description", "infertility_state_3 - infertility_state_3_description")

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment AddReproductiveStateFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            AddReproductiveStateFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_reproductive_state, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here because initView needs the inflated view through requireView.
        initView()
        val txtTitle = requireView().findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = getString(R.string.reproductive_state)
        val iv_back = requireView().findViewById<ImageView>(R.id.iv_back)
        // Pops without saving; the view model keeps whatever it already held.
        iv_back.setOnClickListener { requireActivity().supportFragmentManager.popBackStack() }
    }

    private fun initView() {
        // Checked before the listeners are attached, so this selection sets no state and changes
        // no visibility; the next two lines hide the inner group and the date label by hand
        // instead.
        requireView().findViewById<RadioButton>(R.id.rb_new).isChecked = true
        requireView().findViewById<RadioGroup>(R.id.rg_non_fertility_types).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_date_of_delivery).visibility = View.GONE

        // Shown text joins name and description with a bare hyphen, while the stored keys use " -
        // "; the text is for display only.
        requireView().findViewById<RadioButton>(R.id.rb_infertility_type_1).text = getString(R.string.infertility_state_1) + "-" + getString(R.string.infertility_state_1_description)
        requireView().findViewById<RadioButton>(R.id.rb_infertility_type_2).text = getString(R.string.infertility_state_2) + "-" + getString(R.string.infertility_state_2_description)
        requireView().findViewById<RadioButton>(R.id.rb_infertility_type_3).text = getString(R.string.infertility_state_3) + "-" + getString(R.string.infertility_state_3_description)

        // Each inner choice overwrites the whole state with its key; id -1, as sent by clearCheck,
        // falls to the else branch and leaves the state unchanged.
        requireView().findViewById<RadioGroup>(R.id.rg_non_fertility_types).setOnCheckedChangeListener { radioGroup, id ->
            when (id) {
                R.id.rb_not_covered -> {
                    reproductiveState = nonPregStatesTitles[0]
                }
                R.id.rb_infertility_type_1 -> {
                    reproductiveState = nonPregStatesTitles[1]

                }
                R.id.rb_infertility_type_2 -> {
                    reproductiveState = nonPregStatesTitles[2]

                }
                R.id.rb_infertility_type_3 -> {
                    reproductiveState = nonPregStatesTitles[3]

                }
                else -> {}
            }
        }
        // The outer choice decides which extra control is visible and resets the state for that
        // choice.
        requireView().findViewById<RadioGroup>(R.id.rg_reproductive_states).setOnCheckedChangeListener { radioGroup, id ->
            when (id) {
                R.id.rb_new -> {
                    reproductiveState = reprodStatesTitles[0]
                    requireView().findViewById<RadioGroup>(R.id.rg_non_fertility_types).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_date_of_delivery).visibility = View.GONE
                }
                R.id.rb_delivery_date -> {
                    // Only a picked date makes a delivery state: the label's date, else a delivery
                    // state already held; with neither, nothing is saved.
                    val date = requireView().findViewById<TextView>(R.id.tv_date_of_delivery).text
                    // With a label date D the state becomes "child_birth_date D"; with an empty
                    // label a prior "child_birth_date D" stays, while a prior maiden key turns
                    // into null.
                    reproductiveState = if (date.isEmpty()) reproductiveState?.takeIf { it.contains("child_birth_date") } else "child_birth_date $date"
                    requireView().findViewById<RadioGroup>(R.id.rg_non_fertility_types).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_date_of_delivery).visibility = View.VISIBLE
                }
                R.id.rb_not_pregnant -> {
                    reproductiveState = reprodStatesTitles[2]
                    // An inner choice left from before no longer holds: the plain key is saved.
                    requireView().findViewById<RadioGroup>(R.id.rg_non_fertility_types).clearCheck()
                    // The inner listener sees id -1 from clearCheck and keeps the plain key set
                    // above.
                    requireView().findViewById<RadioGroup>(R.id.rg_non_fertility_types).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_date_of_delivery).visibility = View.GONE
                }
                else -> {}
            }
        }

        requireView().findViewById<TextView>(R.id.tv_date_of_delivery).setOnClickListener { showDatePicker() }
        // A null state skips the view model, but the screen is still popped.
        requireView().findViewById<Button>(R.id.btn_save_reproductive_state).setOnClickListener { reproductiveState?.let { viewModel.setReproductiveState(it) } ; requireActivity().supportFragmentManager.popBackStack() }

        viewModel.reproductiveState.observe(viewLifecycleOwner) {
            // Assigned first so that the listeners triggered by the checks below start from the
            // observed value.
            reproductiveState = it
            if (it.contains("child_birth_date")){ // "arrivato" al reproState con data impostata
                // For "child_birth_date D", splitting on the single space gives the key and D, and
                // parts[1] becomes the label text.
                val parts = it.split(" ")
                // The rb_delivery_date branch of the listener keeps a delivery state while the
                // label is still empty, so the date string assigned from the observed value is kept.
                requireView().findViewById<RadioButton>(R.id.rb_delivery_date).isChecked = true
                requireView().findViewById<TextView>(R.id.tv_date_of_delivery).text = parts[1]
            } else {
                if (it == reprodStatesTitles[0]){ // "arrivato" al reproState "nuovo"
                    requireView().findViewById<RadioButton>(R.id.rb_new).isChecked = true
                } else { // in tutti gli altri casi sarà "non gravida"
                    // For nonPregStatesTitles[2], this check runs the outer listener, which sets
                    // the plain non-pregnant key and clears the inner group. The check below then
                    // runs the inner listener and restores the observed key. Checking the inner
                    // button first would see its choice cleared.
                    requireView().findViewById<RadioButton>(R.id.rb_not_pregnant).isChecked = true
                    if (it == nonPregStatesTitles[0]){ // "arrivata" al reproState "not_covered"
                        requireView().findViewById<RadioButton>(R.id.rb_not_covered).isChecked = true
                    } else {
                        if (it == nonPregStatesTitles[1]){ // "arrivata" al reproState "infertility_state_1"
                            requireView().findViewById<RadioButton>(R.id.rb_infertility_type_1).isChecked = true
                        } else {
                            if (it == nonPregStatesTitles[2]){ // "arrivata" al reproState "infertility_state_2"
                                requireView().findViewById<RadioButton>(R.id.rb_infertility_type_2).isChecked = true
                            } else if (it == nonPregStatesTitles[3]){ // "arrivata" al reproState "infertility_state_3"
                                requireView().findViewById<RadioButton>(R.id.rb_infertility_type_3).isChecked = true
                            } else if (it != reprodStatesTitles[2]) {
                                // Any other value that matches no known key falls back to "not
                                // covered", and that listener then overwrites reproductiveState with
                                // nonPregStatesTitles[0]. The plain non-pregnant key keeps no inner choice.
                                requireView().findViewById<RadioButton>(R.id.rb_not_covered).isChecked = true
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * The picker opens on today's date every time, not on the label's date; only a confirmed pick
     * changes the label or the state.
     */
    private fun showDatePicker() {

        val myCalendar = Calendar.getInstance()

        val datePickerOnDataSetListener =

            DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                myCalendar[Calendar.YEAR] = year
                // DatePickerDialog months are zero-based like Calendar.MONTH, so the value goes in
                // unchanged.
                myCalendar[Calendar.MONTH] = month
                myCalendar[Calendar.DAY_OF_MONTH] = day
                requireView().findViewById<TextView>(R.id.tv_date_of_delivery).text = sdf.format(myCalendar.time)
                // Built from the label just formatted, so the label and the state hold the same
                // date string.
                reproductiveState= "child_birth_date " +  requireView().findViewById<TextView>(R.id.tv_date_of_delivery).text
            }

        val datePickerDialog = DatePickerDialog(

            requireActivity(), datePickerOnDataSetListener,

            myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH],

            myCalendar[Calendar.DAY_OF_MONTH]

        )

        datePickerDialog.show()

    }


}
