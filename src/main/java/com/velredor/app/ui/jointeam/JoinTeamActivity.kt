/*
 * Lets a signed-in user join a team by code, create a team with a typed name, create a
 * default-named team, or skip straight to the main screen. Each click handler sends a request
 * through TeamViewModel, and the results come back through the LiveData streams observed in
 * initObservers. The createTeam flag is state shared across these paths. It is set before an
 * add-team request so that the response observer follows the creation with a join to the new team,
 * and so that showError picks the create-failure text. After a join response, the stored user gets
 * the joined team id and the activity moves on to MainActivity.
 */
package com.velredor.app.ui.jointeam

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.PostCreateTeam
import com.velredor.app.data.model.PostJoinTeam
import com.velredor.app.data.model.Team
import com.velredor.app.ui.BaseActivity
import com.velredor.app.ui.main.MainActivity
import com.velredor.app.util.Utils
import com.google.android.material.textfield.TextInputEditText

class JoinTeamActivity : BaseActivity() {
    private val teamViewModel by viewModels<TeamViewModel>()
    /**
     * True while an add-team request is pending. It decides whether a response means "team
     * created, now join it" or "team joined", and which message showError displays.
     */
    private var createTeam = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_team)
        initActions()
        initView()
        initObservers()
    }

    private fun initView() {
        val user = Utils.getUser()
        val welcomeText = getString(R.string.welcome)
        // The text is "<welcome> <first> <last>". The first span colors only the welcome word. The
        // second span starts after the separating space and runs to the end. For example, a
        // 7-character welcome word is red over 0..7 and the name is green from index 8.
        val codeString =
            SpannableString("$welcomeText " + user.firstname + " " + user.lastname)
        val colorSpan = ForegroundColorSpan(getColor(R.color.red))
        val colorSpanName = ForegroundColorSpan(getColor(R.color.app_green))
        codeString.setSpan(colorSpan, 0, welcomeText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        codeString.setSpan(
            colorSpanName,
            welcomeText.length + 1,
            codeString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_user_name).text = codeString
    }

    private fun initActions() {
        findViewById<Button>(R.id.btn_join_team).setOnClickListener { joinTeamAction() }
        findViewById<Button>(R.id.btn_create_team).setOnClickListener { createTeamAction() }
        findViewById<TextView>(R.id.tv_skip_join_team).setOnClickListener { showSkipAlert() }
        findViewById<TextView>(R.id.tv_no_team).setOnClickListener { createDefaultTeam() }
    }

    private fun initObservers() {
        // A lookup by code returns a list, and only its first team is joined. An empty list is
        // treated as an error.
        teamViewModel.teamListLiveData.observe(this) {
            if (it.isNotEmpty()) {
                joinTeam(it[0])
            } else {
                showError()
            }
        }

        teamViewModel.errorLiveData.observe(this) {
            showError()
        }
        teamViewModel.loadingVisibility.observe(this) {
            showProgress(it)
        }
        // One response stream serves both creation and joining. When createTeam is set,
        // it.document is taken as the new team's id for a follow-up join, and the flag is cleared
        // so the next response is handled as the join result. Otherwise the id remembered in
        // joiningTeamId is written into the stored user before leaving.
        teamViewModel.responseLiveData.observe(this) {
            val user = Utils.getUser()
            if (createTeam) {
                val postJoinTeam = PostJoinTeam(user.id.toString(), it.document)

                teamViewModel.joinTeam(postJoinTeam)
                createTeam = false
            } else {
                showToastMessage(it.message)
                user.team_id = teamViewModel.joiningTeamId
                Utils.setUser(user)
                gotoMain()
            }
        }
    }

    private fun joinTeam(team: Team) {
        val user = Utils.getUser()
        val postJoinTeam = PostJoinTeam(user.id.toString(), team.id.toString())

        teamViewModel.joinTeam(postJoinTeam)
        // Clearing the flag makes the coming response take the join branch of the response
        // observer.
        createTeam = false
    }

    private fun showProgress(show: Boolean) {
        if (show) {
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }
    }

    private fun toggleTeamOption() {
        if (findViewById<Button>(R.id.btn_create_team).visibility == View.VISIBLE) {
            findViewById<Button>(R.id.btn_join_team).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_create_team).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_team).text =
                getString(R.string.dont_have_team)
        } else {
            findViewById<Button>(R.id.btn_join_team).visibility = View.GONE
            findViewById<Button>(R.id.btn_create_team).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_no_team).text =
                getString(R.string.have_team)
        }
    }

    /**
     * first 3 character of user's first name + first 3 character of user's last name + id of user + TEAM
     */
    private fun createDefaultTeam() {
        val user = Utils.getUser()
        val firstname = user.firstname
        val lastname = user.lastname

        // A name of three characters or fewer, including an empty one, is kept whole rather than
        // cut. For example, "Anna", "Li" and id 42 give "ANN" + "LI" + "42" + "TEAM" =
        // "ANNLI42TEAM".
        var teamName =
            "" + if (firstname.isNotEmpty() && firstname.length > 3) firstname.substring(0, 3)
                .uppercase() else firstname.uppercase()
        teamName +=
            if (lastname.isNotEmpty() && lastname.length > 3) lastname.substring(0, 3)
                .uppercase() else lastname.uppercase()
        teamName += user.id
        teamName += "TEAM"
        // Set before addTeam so the observer treats the reply as a creation and chains the join.
        createTeam = true
        val team = PostCreateTeam(user.id.toString(), teamName)
        teamViewModel.addTeam(team)
        hideSoftKey()
        // Any earlier error text is hidden once a new request starts.
        findViewById<TextView>(R.id.tv_error_message).visibility = View.GONE
    }

    private fun createTeamAction() {
        // An empty field gets an inline error and focus, and no request is sent.
        if (findViewById<TextInputEditText>(R.id.et_team_id).text.toString().isEmpty()) {
            findViewById<TextInputEditText>(R.id.et_team_id).error =
                getString(R.string.empty_field)
            findViewById<TextInputEditText>(R.id.et_team_id).requestFocus()
            return
        }
        val user = Utils.getUser()
        val teamName = findViewById<TextInputEditText>(R.id.et_team_id).text.toString()
        // As with the default team, this routes the reply into the create-then-join path.
        createTeam = true
        val team =
            PostCreateTeam(user.id.toString(), teamName)
        teamViewModel.addTeam(team)
        hideSoftKey()
        findViewById<TextView>(R.id.tv_error_message).visibility = View.GONE
    }

    private fun joinTeamAction() {
        if (findViewById<TextInputEditText>(R.id.et_team_id).text.toString().isEmpty()) {
            findViewById<TextInputEditText>(R.id.et_team_id).error =
                getString(R.string.empty_field)
            findViewById<TextInputEditText>(R.id.et_team_id).requestFocus()
            return
        }
        // Clearing the flag makes a failed lookup show the team-not-found text and makes a reply
        // count as a join.
        createTeam = false
        val teamCode = findViewById<TextInputEditText>(R.id.et_team_id).text.toString()
        teamViewModel.getTeam(teamCode)
        hideSoftKey()
        findViewById<TextView>(R.id.tv_error_message).visibility = View.GONE
    }

    private fun showSkipAlert() {
        AlertDialog.Builder(this)
            .setTitle(R.string.attention)
            .setMessage(R.string.skip_join_team_alert)
            .setPositiveButton(android.R.string.yes
            ) { dialog: DialogInterface?, which: Int -> gotoMain() }
            .setNegativeButton(android.R.string.no, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    private fun gotoMain() {
        // Finishing this activity keeps it off the back stack, so Back from MainActivity does not
        // return here.
        finish()
        startActivity(
            Intent(
                this,
                MainActivity::class.java
            )
        )
    }

    private fun showError() {
        var msg = getString(R.string.team_not_found)
        // The flag picks the create-failure text over the default not-found text.
        if (createTeam) msg = getString(R.string.create_team_failed)
        showErrorMessage(msg)
    }

    private fun showErrorMessage(msg: String) {
        findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_error_message).text = msg
    }
}
