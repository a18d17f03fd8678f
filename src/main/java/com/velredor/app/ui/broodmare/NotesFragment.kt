/*
 * Shows an editable note for the estrous cycle held by the activity-scoped EstrousCycleViewModel
 * and saves it back. The save button writes the text into the current cycle and requests an
 * update. The update flag makes the success and error observers act only on a reply to that click,
 * each then showing a toast and popping the back stack.
 */
package com.velredor.app.ui.broodmare

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.viewModels

import com.velredor.app.R
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel
import com.velredor.app.ui.common.BaseFragment

private const val ARG_PARAM1 = "param1"

class NotesFragment : BaseFragment() {
    private var param1: String? = null
    /**
     * True only between a save click and the first update or error result that follows it.
     */
    private var update: Boolean = false
    /**
     * Scoped to the activity, so this fragment shares the cycle and result LiveData with anything
     * else using that activity's instance.
     */
    private val viewModelEstrousCycle by viewModels<EstrousCycleViewModel>({ requireActivity() })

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
        return inflater.inflate(R.layout.fragment_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        update = false
        param1?.let { requireView().findViewById<EditText>(R.id.et_notes).setText(it) }
        requireView().findViewById<Button>(R.id.btn_save_note).setOnClickListener {
            // With no cycle loaded the click does nothing; otherwise the cycle object inside the
            // LiveData is changed in place before being sent.
            viewModelEstrousCycle.estrousCycleSingleLive.value?.let { cycle: EstrousCycle ->
                update = true
                cycle.apply {
                    notes = requireView().findViewById<EditText>(R.id.et_notes).text.toString()
                }
                viewModelEstrousCycle.updateEstrousCycle(cycle)
            }
        }
        // LiveData hands a new observer its latest value, so a result left over from earlier is
        // ignored because update is still false.
        viewModelEstrousCycle.updateLiveData.observe(viewLifecycleOwner) { message ->
            if (update) {
                update = false
                showMessageToast(message)
                viewModelEstrousCycle.postNotes(
                    requireView().findViewById<EditText>(R.id.et_notes).text.toString()
                )
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
        viewModelEstrousCycle.errorLiveData.observe(viewLifecycleOwner) { message ->
            if (update) {
                update = false
                showMessageToast(message)
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            NotesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
