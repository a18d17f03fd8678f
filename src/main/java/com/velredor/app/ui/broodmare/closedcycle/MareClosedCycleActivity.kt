/*
 * Lists a broodmare's closed estrous cycles for one chosen year and opens a past-visit screen for
 * a tapped cycle. The full cycle list and the broodmare arrive as intent extras in onCreate.
 * Nothing is listed until the user confirms a year in the number-picker dialog. Confirming stores
 * the year, updates the year field and heading, and refills the adapter through getFilteredCycles.
 * Item taps rerun the same filter, so a tapped position matches the adapter's rows only while the
 * cycles and year stay as they were when the rows were filled.
 */
package com.velredor.app.ui.broodmare.closedcycle

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.ClosedCycleRecyclerAdapter
import com.velredor.app.adapter.OnClosedCycleItemClickListener
import com.velredor.app.data.model.Broodmare
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.ui.BaseActivity
import com.velredor.app.util.K
import com.google.android.material.textfield.TextInputEditText
import java.text.ParseException
import java.util.Calendar

class MareClosedCycleActivity : BaseActivity(), OnClosedCycleItemClickListener {
    private lateinit var adapter: ClosedCycleRecyclerAdapter
    /**
     * Unfiltered cycles from the intent; never modified here, and each filter pass walks all of
     * them.
     */
    private lateinit var estrousCycles: ArrayList<EstrousCycle>
    private var broodmare: Broodmare? = null

    /**
     * Year that getFilteredCycles matches against; it stays 0 until a year is confirmed in the
     * dialog.
     */
    private var year = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mare_closed_cycle)
        // The !! makes the "estrous_cycle" extra mandatory, so a missing list throws here; the
        // broodmare extra may be absent, and the string templates then print "null" for its name.
        estrousCycles = intent.extras?.getParcelableArrayList("estrous_cycle")!!
        broodmare = intent.extras?.getParcelable("broodmare")
        initOnClick()
        initView()
    }

    private fun initView() {
        val txtTitle: TextView = findViewById(R.id.txtTitle)
        txtTitle.text = "${getString(R.string.closed_cycles)} - ${broodmare?.name}"

        adapter = ClosedCycleRecyclerAdapter(this@MareClosedCycleActivity)
        findViewById<RecyclerView>(R.id.recycler_closed_cycle).layoutManager =
            LinearLayoutManager(this@MareClosedCycleActivity)
        findViewById<RecyclerView>(R.id.recycler_closed_cycle).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler_closed_cycle).adapter = adapter

        val tvYearSelected = findViewById<TextView>(R.id.tv_year_selected)

        tvYearSelected.text = "${getString(R.string.closed_cycles)} - ${broodmare?.name} - $year"
    }

    private fun initOnClick() {
        findViewById<TextInputEditText>(R.id.et_year).setOnClickListener {
            showDateDialog()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Refreshes the list for the current year; an empty result clears the adapter and shows a
     * toast rather than leaving the previous year's rows on screen.
     */
    private fun getClosedCycles() {
        val closedCycles = getFilteredCycles()
        if (closedCycles.size > 0) {
            adapter.setData(closedCycles)
            adapter.notifyDataSetChanged()
        } else {
            adapter.clearData()
            showToastMessage(R.string.no_cycle_found)
        }
    }

    private fun showDateDialog() {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_date_picker, null)
        val picker = dialogView.findViewById<NumberPicker>(R.id.datePicker)


        // The picker spans 1997 up to the current year and starts on the current year, so no
        // future year can be chosen.
        picker.maxValue = Calendar.getInstance().get(Calendar.YEAR)
        picker.minValue = 1997
        picker.value = Calendar.getInstance().get(Calendar.YEAR)

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)

        dialogBuilder.setTitle(R.string.select_year)

        // The OK handler is the only place year changes, and it must set year before
        // getClosedCycles reads it.
        dialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
            year = picker.value

            findViewById<TextInputEditText>(R.id.et_year).setText(year.toString())

            val tv_year_selected = findViewById<TextView>(R.id.tv_year_selected)
            tv_year_selected.text = "${getString(R.string.closed_cycles)} - ${broodmare?.name} - $year"

            //Get closed cycles
            getClosedCycles()

        }
        dialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        dialogBuilder.create()
        dialogBuilder.show()
    }



    private fun openPastVisitActivity(esCycle: EstrousCycle, broodmare: Broodmare?) {
        val intent = Intent(this@MareClosedCycleActivity, MarePastVisitCycleActivity::class.java)
        intent.putExtra("estrous_cycle", esCycle)
        intent.putExtra("broodmare", broodmare)
        startActivity(intent)
    }


    /**
     * Keeps cycles whose status is exactly "close" and whose year equals year. The close date
     * decides; the open date is used only when close_date is null. For example, with year 2020 a
     * cycle opened in 2020 but closed in 2021 is left out, while one with no close date that
     * opened in 2020 is kept. Cycles with neither date, or whose date fails to parse, are skipped.
     */
    private fun getFilteredCycles(): ArrayList<EstrousCycle> {
        val closedCycles = ArrayList<EstrousCycle>()
        // One Calendar is reused for every cycle; its time is overwritten before each year is
        // read.
        val calendar = Calendar.getInstance()
        for (cycle in estrousCycles) {
            if (cycle.status == "close") {
                try {
                    if (cycle.close_date != null) {
                        val closeDate = K.dateFormatLong.parse(cycle.close_date)
                        calendar.time = closeDate
                        if (calendar.get(Calendar.YEAR) == year) {
                            closedCycles.add(cycle)
                        }
                    } else {
                        if (cycle.open_date != null) {
                            val openDate = K.dateFormatLong.parse(cycle.open_date)
                            calendar.time = openDate
                            if (calendar.get(Calendar.YEAR) == year) {
                                closedCycles.add(cycle)
                            }
                        }
                    }
                } catch (e: ParseException) {
                    // A parse failure only prints the trace, and the loop goes on with the next
                    // cycle.
                    e.printStackTrace()
                }
            }
        }
        return closedCycles
    }

    override fun onClick(view: View, position: Int) {
        // The position indexes the year-filtered list the adapter shows.
        val esCycle = getFilteredCycles()[position]
        openPastVisitActivity(esCycle, broodmare)
    }

    private fun showToastMessage(res: Int) {
        Toast.makeText(
            this@MareClosedCycleActivity,
            res,
            Toast.LENGTH_LONG
        ).show()
    }
}
