package com.velredor.app.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import com.velredor.app.R

/**
 * Shared helpers of the app's fragments: fragment transactions, toasts, progress, keyboard and
 * the phone and e-mail intents.
 */
open class BaseFragment : Fragment() {

    private var progressDialog: AlertDialog? = null

    /**
     * This goes through the activity's fragment manager, so containerId must be a view of the
     * activity, not of this fragment.
     */
    fun doFragmentTransaction(fragment: Fragment, containerId: Int, tag: String) {
        // add keeps the current screen underneath; Back returns to it.
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .add(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /** Replaces what the container holds; unlike doFragmentTransaction, not on the back stack. */
    fun doReplaceFragmentTransaction(fragment: Fragment?, containerId: Int, tag: String?) {
        // A null fragment throws at the !!. The last two animations only play when a back stack
        // entry is popped, so they never run here.
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(containerId, fragment!!, tag)
            .commit()
    }

    /** Observes only what the LiveData gets after this call, not the value it already holds. */
    fun <T> LiveData<T>.observeNew(owner: LifecycleOwner, observer: (T) -> Unit) {
        // observe redelivers the held value at once, and that first delivery is dropped. held is
        // per call, so each observer skips on its own.
        var held = value != null
        observe(owner) { if (held) held = false else observer(it) }
    }

    fun showMessageToast(msg: String?) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show()
    }

    fun showProgress(show: Boolean) {
        // Only one dialog exists at a time. A second show is ignored, and hiding clears the
        // reference so the next show builds a new dialog.
        if (show && progressDialog == null) {
            progressDialog = AlertDialog.Builder(requireContext())
                .setView(ProgressBar(requireContext()))
                .setCancelable(false)
                .show()
        } else if (!show) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * Shows the progress dialog and keeps the given view from taking input meanwhile; callers pass
     * either their content or their progress overlay.
     */
    fun showProgress(show: Boolean, view: View) {
        showProgress(show)
        view.isEnabled = !show
    }

    fun showProgress(main: View, progress: View, show: Boolean) {
        main.visibility = if (show) View.GONE else View.VISIBLE
        progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun hideKeyboard() {
        // Falls back to this fragment's view when nothing in the activity has focus; with neither,
        // there is nothing to hide.
        val view = requireActivity().currentFocus ?: view ?: return
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun openEmailClient(email: String) {
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
    }

    fun openPhoneIntent(phone: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun setTitle(title: String) {
        requireActivity().title = title
    }
}
