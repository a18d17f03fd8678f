/*
 * Lets the user edit the agent name, email and phone on a screen of their own. Values are copied
 * in from the form tagged HOME when this screen is shown, and copied back when the user saves.
 */
package com.velredor.app.ui.stallion.addstallion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.velredor.app.R
import com.velredor.app.ui.common.BaseFragment

private const val ARG_PARAM1 = "param1"

/**
 * The stallion's agent. It edits the et_agent_* fields of the add form underneath (tag "HOME"),
 * which the form saves from.
 */
class NewStallionDetailsFragment : BaseFragment() {
    private var param1: String? = null
    /**
     * Each id is looked up both in this fragment's layout and in the form's layout, so both
     * layouts must contain all three.
     */
    private val agentFields = intArrayOf(R.id.et_agent_name, R.id.et_agent_email, R.id.et_agent_phone)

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
        return inflater.inflate(R.layout.fragment_new_stallion_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if no fragment is tagged HOME, or if that fragment has no view at this point.
        val form = parentFragmentManager.findFragmentByTag("HOME")!!.requireView()
        // Each field starts with the form's current text, so reopening this screen shows the last
        // saved values.
        agentFields.forEach { view.findViewById<EditText>(it).setText(form.findViewById<EditText>(it).text) }

        view.findViewById<Button>(R.id.btn_save_agent).setOnClickListener {
            // Copying happens only on save; the back button leaves the form's fields as they were.
            agentFields.forEach { form.findViewById<EditText>(it).setText(view.findViewById<EditText>(it).text) }
            parentFragmentManager.popBackStack()
        }
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            NewStallionDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
