/*
 * Lets the user pick one of four semen types with radio buttons. On save, the choice is stored in
 * the activity-scoped StallionViewModel, which the stallion form reads when it posts. The local
 * semenType follows the checked button and is written out only when save is pressed; back discards
 * it.
 */
package com.velredor.app.ui.stallion.addstallion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.stallion.StallionViewModel
import com.velredor.app.util.Config

private const val ARG_PARAM1 = "param1"

class SelectTypeOfSeedFragment : BaseFragment() {

    // shared with the hosting activity
    private val viewModel: StallionViewModel by viewModels(ownerProducer = { requireActivity() })
    private var param1: String? = null

    /**
     * Starts at the refrigerated type, which matches the button that is checked when the stored
     * value is unknown or null.
     */
    private var semenType: String = Config.SEMEN_TYPE_REFRIGERATED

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
        return inflater.inflate(R.layout.fragment_select_type_of_seed, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.new_stallion))

        // The listener is attached before initRadioBtn runs. Checking a button that was not
        // already checked fires it, so semenType takes the stored value.
        initOnClick()
        initRadioBtnChangeListener()
        initRadioBtn()
    }

    private fun initRadioBtn() {
        // Reads the type last saved in the shared view model, such as one set from an edited
        // stallion.
        val strType = viewModel.semenTypeLiveData.value

        if (strType == Config.SEMEN_TYPE_NATURAL) {
            requireView().findViewById<RadioButton>(R.id.rb_semen_natural).isChecked = true

        } else if (strType == Config.SEMEN_TYPE_REFRIGERATED) {
            requireView().findViewById<RadioButton>(R.id.rb_semen_refrigerated).isChecked = true
        }
        else if (strType == Config.SEMEN_TYPE_FROZEN) {
            requireView().findViewById<RadioButton>(R.id.rb_semen_frozen).isChecked = true
        } else if (strType == Config.SEMEN_TYPE_FROZEN_REFRIGERATED) {
            requireView().findViewById<RadioButton>(R.id.rb_semen_frozen_refrigerated).isChecked = true
        } else {
            requireView().findViewById<RadioButton>(R.id.rb_semen_refrigerated).isChecked = true
        }
    }

    private fun initRadioBtnChangeListener() {
        requireView().findViewById<RadioGroup>(R.id.rg_semen_type).setOnCheckedChangeListener { _, checkedId ->

            when(checkedId) {
                R.id.rb_semen_frozen -> {
                    semenType = Config.SEMEN_TYPE_FROZEN
                }

                R.id.rb_semen_natural -> {
                    semenType = Config.SEMEN_TYPE_NATURAL
                }

                R.id.rb_semen_frozen_refrigerated -> {
                    semenType = Config.SEMEN_TYPE_FROZEN_REFRIGERATED
                }

                R.id.rb_semen_refrigerated -> {
                    semenType = Config.SEMEN_TYPE_REFRIGERATED
                }
            }

        }
    }

    private fun initOnClick() {
        requireView().findViewById<Button>(R.id.btn_save_semen_type).setOnClickListener {
            // The form's semenTypeLiveData observer does nothing; the value is read from the view
            // model only when the stallion is posted.
            viewModel.setSemenType(semenType)

            // Pops the top entry of the activity's fragment back stack.
            requireActivity().supportFragmentManager.popBackStack()
        }

        // Back pops without writing semenType, so the stored type stays as it was.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment SelectTypeOfSeedFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            SelectTypeOfSeedFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
