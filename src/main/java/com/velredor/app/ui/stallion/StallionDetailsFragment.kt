/*
 * Shows one stallion passed in through the fragment arguments, filling the layout's texts, photo
 * and buttons from it. It also wires actions to email or call the agent, open the doses or
 * fertilized-mare fragments, edit the stallion and delete it. Editing starts AddStallionActivity
 * for a result, and a returned stallion replaces the held one, is written back into the arguments
 * and is drawn again. Deletion goes through a view model shared with the host activity. Its
 * success message finishes the activity with RESULT_OK, and its loading state swaps the content
 * for a progress layout.
 */
package com.velredor.app.ui.stallion

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels

import com.bumptech.glide.Glide
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Stallion
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.stallion.addstallion.AddStallionActivity
import com.velredor.app.util.Config
import com.velredor.app.util.UIUtils
import com.velredor.app.util.Utils

/**
 * Bundle key under which newInstance stores the whole Stallion parcelable, and from which onCreate
 * and the edit callback read it.
 */
private const val ARG_PARAM_STALLION = "stallion_id"
/**
 * Tags handed to doFragmentTransaction for the doses and fertilized-mare screens.
 */
const val FRAGMENT_DOSES = "fragment_doses"
const val FRAGMENT_MARES = "fragment_Mares"

class StallionDetailsFragment : BaseFragment() {

    /**
     * Stays null until onCreate reads the arguments, and is replaced after a successful edit; the
     * click handlers dereference it with !!.
     */
    private var stallion: Stallion? = null

    // Scoped to the host activity so the view model is shared with it
    val viewModel: StallionViewModel by viewModels({ requireActivity() })
    /**
     * Registered as a property initializer, so registration happens when the fragment is
     * constructed, before it is created. Any result other than RESULT_OK, such as a cancel, leaves
     * the current stallion shown.
     */
    val editStallionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Reads back the same "stallion" extra key that gotoEditStallion sends.
            stallion = result.data?.getParcelableExtra("stallion")
            // Kept in the arguments too, so a re-created fragment shows the edited stallion.
            arguments?.putParcelable(ARG_PARAM_STALLION, stallion)
            // Sets the host activity's result to OK right away, so its caller learns of the edit
            // however the activity later closes.
            activity?.setResult(Activity.RESULT_OK)
            // Redraws all fields from the edited stallion; the view exists here because the
            // callback only fires while the fragment is started.
            initDetails()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A fragment re-created by the system gets these arguments back, including an edited
            // stallion stored by the launcher callback.
            stallion = it.getParcelable(ARG_PARAM_STALLION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_stallion_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initActions()
        initDetails()
        initObservers()
    }

    /**
     * The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed, even
     * if the shared view model outlives it.
     */
    private fun initObservers() {
        viewModel.loadingVisibility.observe(viewLifecycleOwner, { tweakProgressVisibility(it) })
        viewModel.successMessage.observeNew(viewLifecycleOwner, {
            showMessageToast(it)
            finishActivity()
        })
        viewModel.errorMessage.observe(viewLifecycleOwner, {
            showMessageToast(it)
        })
    }

    /**
     * Used both after a successful delete and by the back icon; RESULT_OK is set before finish so
     * the caller receives it.
     */
    private fun finishActivity() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    /**
     * While loading, the content is hidden and the progress layout shown; afterwards the content
     * returns and UIUtils hides the progress layout.
     */
    private fun tweakProgressVisibility(loading: Boolean) {
        if (loading) {
            requireView().findViewById<ScrollView>(R.id.sv_main).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ScrollView>(R.id.sv_main).visibility = View.VISIBLE
            UIUtils.hideView(requireView().findViewById<RelativeLayout>(R.id.rl_progress))
        }
    }

    private fun initDetails() {
        requireView().findViewById<TextView>(R.id.tv_stallion_name).text = stallion?.name
        requireView().findViewById<TextView>(R.id.tv_year_of_birth).text = stallion?.birth_year.toString()
        requireView().findViewById<TextView>(R.id.tv_cloak).text = stallion?.race
        requireView().findViewById<TextView>(R.id.tv_document_no).text = stallion?.document
        requireView().findViewById<TextView>(R.id.tv_mantle).text = stallion?.mantle
        requireView().findViewById<TextView>(R.id.tv_agent_name).text = stallion?.agent_name

        // The semen type is shown as the string resource found by its name when one exists. For
        // example, a value equal to Config.SEMEN_TYPE_FROZEN with such a resource shows the
        // localized label and the doses button. With no matching resource, the raw value is shown
        // and the button stays hidden, whatever the type.
        if (stallion?.semen_type != null && Utils.getStringResourceByName(stallion?.semen_type!!) != null) {
            requireView().findViewById<TextView>(R.id.tv_semen_type).text = Utils.getStringResourceByName(stallion!!.semen_type!!)
            if (stallion?.semen_type == Config.SEMEN_TYPE_FROZEN || stallion?.semen_type == Config.SEMEN_TYPE_FROZEN_REFRIGERATED) {
                requireView().findViewById<Button>(R.id.btn_see_doses).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.btn_see_doses).visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_semen_type).text = stallion?.semen_type
            requireView().findViewById<Button>(R.id.btn_see_doses).visibility = View.GONE
        }

        // Loading runs only when a photo is set; the placeholder shows until then, and the
        // application context does not tie the request to this fragment's lifecycle.
        stallion?.photo?.let {
            Glide.with(MyApplication.context)
                .load(it)
                .placeholder(R.mipmap.ic_add_stallion_placeholder)
                .into(requireView().findViewById<ImageView>(R.id.iv_stallion))
        }
        requireView().findViewById<Button>(R.id.btn_fertilized_mares).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtTitle).text = stallion?.name
    }

    private fun initActions() {
        requireView().findViewById<Button>(R.id.btn_see_doses).setOnClickListener { gotoDosesFragment() }
        requireView().findViewById<ImageView>(R.id.iv_email).setOnClickListener {
            // A null or empty address makes the tap do nothing; the same holds for the phone
            // number below.
            if (!stallion?.agent_email.isNullOrEmpty()) {
                openEmailClient(stallion!!.agent_email!!)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_call).setOnClickListener {
            if (!stallion?.agent_phone.isNullOrEmpty()) {
                openPhoneIntent(stallion!!.agent_phone!!)
            }
        }
        requireView().findViewById<Button>(R.id.btn_fertilized_mares).setOnClickListener {
            doFragmentTransaction(
                FertilizedMareListFragment.newInstance(stallion!!.id.toString()),
                R.id.fl_stallion_holder,
                FRAGMENT_MARES
            )
        }

        requireView().findViewById<Button>(R.id.btn_delete_stallion).setOnClickListener { showDeleteDialog() }
        requireView().findViewById<ImageView>(R.id.btn_edit_stallion).setOnClickListener { gotoEditStallion() }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { finishActivity() }
    }

    private fun gotoDosesFragment() {
        doFragmentTransaction(
            StallionDosesFragment.newInstance(stallion!!),
            R.id.fl_stallion_holder,
            FRAGMENT_DOSES
        )
    }

    private fun showDeleteDialog() {
        // Only the positive button deletes; the negative button has no listener and just dismisses
        // the dialog.
        AlertDialog.Builder(context)
            .setTitle(R.string.attention)
            .setMessage(R.string.delete_stallion_msg)
            .setPositiveButton(android.R.string.yes) { dialog, which -> attemptDeleteStallion() }
            .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show()
    }

    private fun attemptDeleteStallion() {
        // Needs both stallion and its id to be non-null. The outcome arrives through the
        // observers: success finishes the activity, and an error shows a toast.
        viewModel.deleteStallion(stallion!!.id!!)
    }

    private fun gotoEditStallion() {
        val intent = Intent(requireActivity(), AddStallionActivity::class.java)
        // Sends the current stallion under the key that editStallionLauncher reads back on return.
        intent.putExtra("stallion", stallion!!)
        editStallionLauncher.launch(intent)
    }

    companion object {

        @JvmStatic
        fun newInstance(stallion: Stallion) = StallionDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_PARAM_STALLION, stallion)
            }
        }
    }
}
