/*
 * Records a mare's delivery date and then closes the linked estrous cycle, in that order, before
 * the hosting activity finishes. The user taps the date field and picks a day, which fills
 * birthDateString. Save then writes that date and status "1" into the pregnancy cycle and sends it
 * through PregnancyCycleViewModel. A success message from that view model triggers
 * closeEstrousCycle. The activity returns RESULT_OK with the promo_estrous_cycle flag only after
 * EstrousCycleViewModel reports the update, or at once when there is no estrous cycle.
 */
package com.velredor.app.ui.broodmare.pregnancycycle

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel
import com.velredor.app.ui.common.BaseFragment
import kotlinx.android.synthetic.main.fragment_new_birth.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewBirthFragment : BaseFragment() {
    /**
     * Both cycles are read from the arguments bundle in onCreate. The estrous cycle may be null,
     * and that decides how closeEstrousCycle finishes.
     */
    private var pregnancyCycle: PregnancyCycle? = null
    private var estrousCycle: EstrousCycle? = null
    /**
     * Holds the last picked delivery day and seeds the picker, so reopening it starts from the
     * previous choice, or from today when nothing has been picked yet.
     */
    private val birthDate: Calendar = Calendar.getInstance()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Stays null until a date is picked, and updatePregnancyCycle treats null or empty as a
     * missing date.
     */
    private var birthDateString: String? = null

    private val pregnancyCycleViewModel: PregnancyCycleViewModel by viewModels()
    private val estrousCycleVM: EstrousCycleViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pregnancyCycle = it.getParcelable(ARG_PARAM1)
            estrousCycle = it.getParcelable(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_birth, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initOnClick()
        initCycleObserver()

    }

    private fun initOnClick(){
        tv_date_of_delivery.setOnClickListener { showDeliveryDatePicker() }
        btn_save_pregnancy.setOnClickListener {
            // Disabled before saving so repeated taps cannot send duplicate updates. It is
            // re-enabled on a missing date, or when the loading flag turns false.
            btn_save_pregnancy.isEnabled = false
            updatePregnancyCycle()
        }
        iv_back.setOnClickListener { requireActivity().supportFragmentManager.popBackStack() }
    }

    private fun updatePregnancyCycle(){
        if(TextUtils.isEmpty(birthDateString)){
            val message = getString(R.string.enter_delivery_date)
            showMessageToast(message)
            btn_save_pregnancy.isEnabled = true
        }else{
            // The chosen date and status "1" are written into the cycle object from the arguments,
            // which is then sent to the view model.
            pregnancyCycle?.birth_date = birthDateString
            pregnancyCycle?.status = "1"
            pregnancyCycleViewModel.updatePregnancyCycle(pregnancyCycle!!)
        }

    }
    private fun initCycleObserver(){
        pregnancyCycleViewModel.apply {
            loadingVisibility.observe(viewLifecycleOwner) {
                showProgress(it, rl_progress)
                // Keeps the save button disabled for as long as a request is in progress.
                btn_save_pregnancy.setEnabled(!it)
            }
            errorLiveData.observe(viewLifecycleOwner) { showMessageToast(it) }
            messageLiveData.observe(viewLifecycleOwner){
                showMessageToast(it)
                // A success message for the pregnancy update starts the second step, closing the
                // linked estrous cycle.
                closeEstrousCycle()
            }
        }

        estrousCycleVM.apply {
            loadingVisibility.observe(viewLifecycleOwner) { showProgress(it, rl_progress)}
            errorLiveData.observe(viewLifecycleOwner){
                showMessageToast(it)
                et_note.inputType = InputType.TYPE_NULL
            }
            // The activity returns its result and finishes only after the estrous cycle update
            // succeeds.
            updateLiveData.observe(viewLifecycleOwner){
                showMessageToast(it)
                val  intent = Intent()
                intent.putExtra("promo_estrous_cycle", true)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
    }
    private fun closeEstrousCycle(){
        if (estrousCycle != null){
            val cycle = estrousCycle
            // Marks the estrous cycle from the arguments as closed and pregnant, changing that
            // object in place before it is sent.
            cycle?.status ="close"
            cycle?.pregnant = 1
            estrousCycleVM.updateEstrousCycle(cycle!!)
        }else{
            val  intent = Intent()
            intent.putExtra("promo_estrous_cycle", true)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    private fun showDeliveryDatePicker() {
        val dpd = DatePickerDialog(requireContext(), { _, year, month, dayOfMonth ->
            birthDate.set(year, month, dayOfMonth)
            // The picker's month is zero-based like Calendar's. Picking the fifth day of the third
            // month passes month 2 and formats as yyyy-03-05.
            birthDateString = dateFormat.format(birthDate.time)
            tv_date_of_delivery.text = birthDateString

        },
            birthDate.get(Calendar.YEAR),
            birthDate.get(Calendar.MONTH),
            birthDate.get(Calendar.DAY_OF_MONTH)
        )
        dpd.show()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment NewBirthFragment.
         */
        @JvmStatic
        fun newInstance(param1: PregnancyCycle, estrousCycle: EstrousCycle?) =
            NewBirthFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, param1)
                    putParcelable(ARG_PARAM2, estrousCycle)
                }
            }
    }
}
