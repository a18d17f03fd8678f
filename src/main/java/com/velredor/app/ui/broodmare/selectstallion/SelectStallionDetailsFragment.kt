/*
 * Shows the details of one stallion, passed in as a Parcelable argument, and lets the user either
 * look at its doses or pick it for the current estrous cycle. onCreate reads the argument before
 * onViewCreated fills the views, wires the clicks and starts observing, so the stallion field is
 * already set when any view code reads it. Both view models use the host activity as owner, so the
 * chosen stallion and the loading, success and error state are shared with other fragments of that
 * activity. A success message closes the whole activity with RESULT_OK.
 */
package com.velredor.app.ui.broodmare.selectstallion

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Stallion
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.stallion.StallionDosesFragment
import com.velredor.app.ui.stallion.StallionViewModel
import com.velredor.app.util.UIUtils
import com.velredor.app.util.Utils

/**
 * Bundle key that newInstance writes the stallion under and onCreate reads it back from, so both
 * sides must use this same constant.
 */
private const val ARG_PARAM_STALLION = "stallion_id"

const val FRAGMENT_MARES = "fragment_Mares"
/**
 * Back-stack tag given to the doses fragment transaction in gotoDosesFragment.
 */
const val FRAGMENT_DOSES = "fragment_doses"

class SelectStallionDetailsFragment : BaseFragment() {

    /**
     * Because the activity is the owner, every fragment of that activity that asks for this view
     * model this way gets the same instance and the same LiveData.
     */
    private val viewModel: StallionViewModel by viewModels(
        ownerProducer = { requireActivity() }
    )
    private val esCycleViewModel: EstrousCycleViewModel by viewModels(
        ownerProducer = { requireActivity() }
    )

    /**
     * Stays null until onCreate finds the argument. The view setup reads it only through safe
     * calls, except gotoDosesFragment, which asserts it is non-null.
     */
    private var stallion : Stallion?= null

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @return A new instance of fragment SelectStallionDetailsFragment.
         */
        @JvmStatic
        fun newInstance(stallion : Stallion) =
            SelectStallionDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM_STALLION, stallion)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was created without arguments, stallion stays null and the text fields
        // get null values.
        arguments?.let {
            stallion = it.getParcelable(ARG_PARAM_STALLION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_stallion_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clicks are wired first, then the details are filled, then the observers attach. The
        // observers use viewLifecycleOwner, so they stop when the view is destroyed.
        initActions()
        initDetails()
        initObservers()
    }

    private fun initObservers() {
        viewModel.loadingVisibility.observe(
            viewLifecycleOwner
        ) { loading ->  tweakProgressVisibility(loading)}

        // On success the toast is shown and the activity closes with RESULT_OK, so the screen that
        // started it can react to the result.
        viewModel.successMessage.observeNew(viewLifecycleOwner) {
            showMessageToast(it)
            finishActivity()
        }
        viewModel.errorMessage.observe(
            viewLifecycleOwner
        ) { error -> showMessageToast(error) }
    }

    private fun finishActivity() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    private fun tweakProgressVisibility(loading: Boolean) {
        // A value of true swaps the scroll content for the progress overlay. A value of false
        // shows the content again and hides the overlay.
        if (loading) {
            requireView().findViewById<ScrollView>(R.id.sv_main).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ScrollView>(R.id.sv_main).visibility = View.VISIBLE
            val layout = requireView().findViewById<RelativeLayout>(R.id.rl_progress)
            UIUtils.hideView(layout)
        }
    }

    private fun initDetails() {
        requireView().findViewById<TextView>(R.id.txtTitle).text = stallion?.name
        requireView().findViewById<TextView>(R.id.tv_stallion_name).text = stallion?.name
        requireView().findViewById<TextView>(R.id.tv_year_of_birth).text =
            stallion?.birth_year.toString()
        requireView().findViewById<TextView>(R.id.tv_race).text = stallion?.race
        requireView().findViewById<TextView>(R.id.tv_document_no).text = stallion?.document
        requireView().findViewById<TextView>(R.id.tv_mantle).text = stallion?.mantle
        // The semen type is looked up as a string-resource name. If that lookup returns null, the
        // raw stored value is shown instead, and a null type leaves the field empty.
        if (stallion?.semen_type != null) {
            if (Utils.getStringResourceByName(stallion?.semen_type!!) != null) {
                requireView().findViewById<TextView>(R.id.tv_semen_type).text =
                    Utils.getStringResourceByName(
                        stallion?.semen_type!!
                    )
            } else
                requireView().findViewById<TextView>(R.id.tv_semen_type).text =
                    stallion?.semen_type
        } else
            requireView().findViewById<TextView>(R.id.tv_semen_type).text = stallion?.semen_type
        requireView().findViewById<TextView>(R.id.tv_agent_name).text = stallion?.agent_name

        // The photo is loaded only when one is set, with the placeholder shown while it loads.
        // Otherwise the ImageView keeps whatever the layout gives it.
        if (null != stallion?.photo) Glide.with(MyApplication.context)
            .load(stallion?.photo).placeholder(R.mipmap.ic_add_stallion_placeholder)
            .into(requireView().findViewById<ImageView>(R.id.iv_stallion))
    }

    private fun initActions() {
        requireView().findViewById<Button>(R.id.btn_see_doses).setOnClickListener {
            gotoDosesFragment()
        }
        requireView().findViewById<Button>(R.id.btn_select_stallion).setOnClickListener {
            val fragmentManager = requireActivity().supportFragmentManager
            // The count is read once and each popBackStack call queues one pop. With 3 entries,
            // for example, three pops are queued and the stack is empty once they run. setStallion
            // then hands the choice to the shared view model, where other observers can pick it
            // up.
            val backStackCount = fragmentManager.backStackEntryCount
            for (i in 0 until backStackCount) {
                fragmentManager.popBackStack()
            }
            stallion?.let {
                esCycleViewModel.setStallion(it)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        requireView().findViewById<ImageView>(R.id.iv_email).setOnClickListener {
            val email = stallion?.agent_email
            // Only a non-empty address opens the mail client. A null or empty address makes the
            // tap do nothing, and the call button follows the same rule.
            if(!email.isNullOrEmpty()) openEmailClient(email)
        }
        requireView().findViewById<ImageView>(R.id.iv_call).setOnClickListener {
            val phone = stallion?.agent_phone
            if(!phone.isNullOrEmpty())openPhoneIntent(phone)
        }
    }

    /**
     * Puts the doses screen into fl_new_estrous_holder under the tag FRAGMENT_DOSES. It needs
     * stallion to be non-null, because the !! throws otherwise.
     */
    private fun gotoDosesFragment() {
        doFragmentTransaction(
            StallionDosesFragment.newInstance(stallion!!),
        R.id.fl_new_estrous_holder,
            FRAGMENT_DOSES
        )
    }
}
