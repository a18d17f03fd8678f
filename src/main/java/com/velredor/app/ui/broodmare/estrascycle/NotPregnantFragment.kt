package com.velredor.app.ui.broodmare.estrascycle

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.velredor.app.R
import com.velredor.app.ui.common.BaseFragment

/**
 * Bundle key under which newInstance stores the mare id.
 */
private const val ARG_PARAM1 = "param1"

/**
 * Shown after a negative diagnosis, when the estrous cycle is already closed with pregnant 0. Its
 * button ends the flow with RESULT_OK, so the mare's details reload.
 */
class NotPregnantFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_not_pregnant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // finish() closes the whole host activity, leaving every screen of the cycle flow at once.
        requireView().findViewById<Button>(R.id.btn_close_cycle).setOnClickListener {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    companion object {
        /**
         * The mare id is kept in the arguments, so it survives recreation.
         */
        @JvmStatic
        fun newInstance(broodmareId: String) =
            NotPregnantFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, broodmareId)
                }
            }
    }
}
