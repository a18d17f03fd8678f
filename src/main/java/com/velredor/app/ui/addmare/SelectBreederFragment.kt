/*
 * Shows one breeder's details and lets the user select that breeder. newInstance puts the breeder
 * into the fragment arguments, and onCreate reads it back. onViewCreated then wires the confirm
 * button and fills the detail views with their click actions. Confirming clears the activity's
 * back stack and hands the breeder to the activity-scoped view model.
 */
package com.velredor.app.ui.addmare

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.Breeder
import com.velredor.app.ui.common.BaseFragment

/**
 * Bundle key that both newInstance and onCreate use, so the two must stay identical.
 */
private const val ARG_BREEDER = "param1"

class SelectBreederFragment : BaseFragment() {

    /**
     * Stays null when the fragment was not built through newInstance; every view below then shows
     * null values.
     */
    private var breeder: Breeder? = null
    // Shared with the hosting activity
    private val viewModel: AddBroodmareViewModel by viewModels<AddBroodmareViewModel>({ requireActivity() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            breeder = it.getParcelable(ARG_BREEDER)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_breeder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initActions runs before initBreeder; neither depends on the other, since both only look
        // up views in the already inflated layout.
        initActions()
        initBreeder()
    }

    private fun initBreeder() {
        view?.findViewById<TextView>(R.id.tv_name)?.text = breeder?.name
        // Street goes on the first line, then postal code, city and country are joined with ", ".
        // String templates turn a null field into the text "null", for example "null\n1234, null,
        // null".
        view?.findViewById<TextView>(R.id.tv_address)?.text = "${breeder?.address}" +"\n" +
        "${breeder?.postal_code}" +", "+ "${breeder?.city}" +", "+ "${breeder?.country}"
        view?.findViewById<TextView>(R.id.tv_telephone)?.text =  "Tel "+"${breeder?.phone}"
        view?.findViewById<TextView>(R.id.tv_email)?.text = breeder?.email
        view?.findViewById<TextView>(R.id.tv_contact_person)?.text = breeder?.contact_name
        view?.findViewById<TextView>(R.id.tv_contact_telephone)?.text = breeder?.contact_phone
        view?.findViewById<TextView>(R.id.tv_contact_email)?.text = breeder?.contact_email

        view?.findViewById<TextView>(R.id.txtTitle)?.text = getString(R.string.select_breeder)

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        view?.findViewById<ImageView>(R.id.iv_map)?.setOnClickListener {
            // The query is taken from the address TextView's current text, not from the breeder
            // fields, so it matches exactly what the user sees.
            val strUri = "http://maps.google.co.in/maps?q=" + view?.findViewById<TextView>(R.id.tv_address)?.text
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(strUri)
            )
            startActivity(intent)
        }

        view?.findViewById<ImageView>(R.id.iv_call)?.setOnClickListener {
            // Each call or email icon acts only when its value is non-null and non-empty;
            // otherwise the tap does nothing.
            breeder?.phone?.let { phone ->
                if (phone.isNotEmpty()) {
                    openPhoneIntent(phone)
                }
            }
        }

        view?.findViewById<ImageView>(R.id.iv_email)?.setOnClickListener {
            breeder?.email?.let { email ->
                if (email.isNotEmpty()) {
                    openEmailClient(email)
                }
            }
        }

        view?.findViewById<ImageView>(R.id.iv_call2)?.setOnClickListener {
            breeder?.contact_phone?.let { phone ->
                if (phone.isNotEmpty()) {
                    openPhoneIntent(phone)
                }
            }
        }
        view?.findViewById<ImageView>(R.id.iv_email2)?.setOnClickListener {
            breeder?.contact_email?.let { email ->
                if (email.isNotEmpty()) {
                    openEmailClient(email)
                }
            }
        }
    }

    private fun initActions () {
        view?.findViewById<Button>(R.id.btn_insert_breeder)?.setOnClickListener {
            // The entry count is read once at click time and one pop is queued per entry.
            // popBackStack is asynchronous, so setBreeder runs before the pops take effect.
            val nbEntry = requireActivity().supportFragmentManager.backStackEntryCount
            for (i in 0 until nbEntry) {
                requireActivity().supportFragmentManager.popBackStack()
            }
            // With a null breeder the listener returns after queueing the pops, so the view model
            // is left unchanged.
            viewModel.setBreeder(breeder ?: return@setOnClickListener)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(breeder: Breeder) =
            SelectBreederFragment().apply {
                // Storing the breeder in the arguments lets it survive fragment recreation,
                // because onCreate reads it again each time.
                arguments = Bundle().apply {
                    putParcelable(ARG_BREEDER, breeder)
                }
            }
    }
}
