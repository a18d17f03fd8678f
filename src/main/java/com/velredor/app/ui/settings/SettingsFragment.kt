/*
 * Shows the signed-in user's profile and team. onResume first draws the cached user from Utils,
 * then asks SettingsViewModel for a fresh copy and TeamViewModel for the team. The observers set
 * in onViewCreated redraw the text views as replies arrive, toggle the spinner and toast errors.
 */
package com.velredor.app.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.User
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.jointeam.TeamViewModel
import com.velredor.app.util.Utils
import kotlinx.android.synthetic.main.fragment_settings.*

/**
 * The settings page: the user's name, e-mail and premium state, reloaded from the server, and the
 * name of the user's team, which others join with.
 */
class SettingsFragment : BaseFragment() {

    private val settingsViewModel by viewModels<SettingsViewModel> { SettingsViewModelFactory() }
    // No factory is given, so the default factory builds TeamViewModel, and BaseViewModel injects
    // it on construction.
    private val teamViewModel by viewModels<TeamViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        settingsViewModel.getUserResult.observe(viewLifecycleOwner) { showUser(it) }
        settingsViewModel.loadingVisibility.observe(viewLifecycleOwner) {
            progress_settings.visibility = if (it) ProgressBar.VISIBLE else ProgressBar.GONE
        }
        settingsViewModel.errorMessage.observe(viewLifecycleOwner) { showMessageToast(it) }
        // Runs after each getTeamDetails reply the view model posts, and once when the view is
        // created if a reply is already held.
        teamViewModel.teamDetailsLiveData.observe(viewLifecycleOwner) {
            tv_team.text = getString(R.string.team_code, it.name)
        }
    }

    /** Loads anew each time the page shows again, as after a subscription. */
    override fun onResume() {
        super.onResume()
        val user = Utils.getUser()
        // Draws the cached copy at once; getUserResult overwrites it with the server's version
        // when that arrives.
        showUser(user)
        user.id?.let { settingsViewModel.getUserInfo(it) }
        // The !! holds because isNullOrEmpty has just ruled out null. A user with no team skips
        // the lookup, and tv_team keeps its layout text.
        if (!user.team_id.isNullOrEmpty()) teamViewModel.getTeamDetails(user.team_id!!)
    }

    private fun showUser(user: User) {
        tv_name.text = user.firstname + " " + user.lastname
        tv_email.text = user.email
        // Premium shows only when premium_active is exactly the text "1". Any other value, null
        // included, shows the free-account text.
        tv_premium.text =
            if (user.premium_active == "1") getString(R.string.premium_until, user.premium_expiration)
            else getString(R.string.free_account)
    }
}
