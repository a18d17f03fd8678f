/*
 * Keeps a ViewPager in step with a four-tab bar built from plain views. A tab click moves the
 * pager without animation and restyles the tabs. A swipe reaches the same restyling through
 * onPageSelected, and both paths hide the soft keyboard. The three currentSelected fields record
 * which container, icon and label are highlighted, so setSelectedTab knows which ones to dim on
 * the next change. initView points these fields at the first tab and colors its icon active, to
 * match the pager's starting page.
 */
package com.velredor.app.ui.main

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.velredor.app.R
import com.velredor.app.adapter.HomeViewPagerAdapter
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG = "MainActivity"

    // These fields hold resource ids, not views. Each lookup goes through findViewById when the
    // tab changes.
    private var currentSelectedTabId: Int = 0
    private var currentSelectedTabImageId: Int = 0
    private var currentSelectedTabTextId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initView()
        initViewPager()
    }

    private fun initViewPager() {
        //set number of screens to remain in memory even when user is not on that screen
        viewpager.offscreenPageLimit = 4

        val adapter =
            HomeViewPagerAdapter(

                supportFragmentManager

            )
        viewpager.adapter=adapter
        // setOnPageChangeListener sets one listener rather than adding to a list, so this object
        // is the pager's only page listener.
        viewpager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                var selectedTabId: Int
                var selectedTabImageId: Int
                var selectedTabTextId: Int

                // Positions 0 to 3 map to tabs 1 to 4. Any other position falls back to the first
                // tab's ids.
                when (position) {
                    0 -> {
                        selectedTabId = R.id.tab_1
                        selectedTabImageId = R.id.iv_tab_item1
                        selectedTabTextId = R.id.tv_tab_item1

                    }
                    1 -> {
                        selectedTabId = R.id.tab_2
                        selectedTabImageId = R.id.iv_tab_item2
                        selectedTabTextId = R.id.tv_tab_item2

                    }
                    2 -> {
                        selectedTabId = R.id.tab_3
                        selectedTabImageId = R.id.iv_tab_item3
                        selectedTabTextId = R.id.tv_tab_item3

                    }
                    3 -> {
                        selectedTabId = R.id.tab_4
                        selectedTabImageId = R.id.iv_tab_item4
                        selectedTabTextId = R.id.tv_tab_item4

                    }
                    else -> {
                        selectedTabId = R.id.tab_1
                        selectedTabImageId = R.id.iv_tab_item1
                        selectedTabTextId = R.id.tv_tab_item1

                    }
                }
                setSelectedTab(selectedTabId, selectedTabImageId, selectedTabTextId)

            }

            // This fires on every drag, settle and idle change. As a result, the keyboard is
            // hidden as soon as a swipe starts, before any page is selected.
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                closeKeyboard()
            }
        })
    }

    private fun initView() {
        tab_1.setOnClickListener(this)
        tab_2.setOnClickListener(this)
        tab_3.setOnClickListener(this)
        tab_4.setOnClickListener(this)

        currentSelectedTabId = R.id.tab_1
        currentSelectedTabImageId = R.id.iv_tab_item1
        currentSelectedTabTextId = R.id.tv_tab_item1

        // Only the first icon starts in the active color. The labels keep their layout colors
        // until setSelectedTab first changes them.
        val activeImgColor = getColor(R.color.active_tab_icon_color)
        iv_tab_item1.setColorFilter(activeImgColor)

        val inactiveImgColor = getColor(R.color.inactive_tab_icon_color)
        iv_tab_item2.setColorFilter(inactiveImgColor)
        iv_tab_item3.setColorFilter(inactiveImgColor)
        iv_tab_item4.setColorFilter(inactiveImgColor)



    }

    override fun onClick(v: View?) {
        // Each tab sends its page index together with its container, icon and label ids. Clicks
        // from any other view fall through and do nothing.
        when (v!!.id) {
            R.id.tab_1 -> {
                setCurrentTab(0, R.id.tab_1, R.id.iv_tab_item1, R.id.tv_tab_item1)
            }
            R.id.tab_2 -> {
                setCurrentTab(1, R.id.tab_2, R.id.iv_tab_item2, R.id.tv_tab_item2)
            }
            R.id.tab_3 -> {
                setCurrentTab(2, R.id.tab_3, R.id.iv_tab_item3, R.id.tv_tab_item3)
            }
            R.id.tab_4 -> {
                setCurrentTab(3, R.id.tab_4, R.id.iv_tab_item4, R.id.tv_tab_item4)
            }
        }
    }

    private fun setCurrentTab(tab_index: Int, new_tab_id: Int, newImageId: Int, newTextId: Int) {
        closeKeyboard()
        // Passing false makes the pager jump without a scroll animation. If setCurrentItem also
        // triggers onPageSelected with the same ids, whichever setSelectedTab call runs second
        // finds them already current and does nothing.
        viewpager.setCurrentItem(tab_index, false)
        setSelectedTab(new_tab_id, newImageId, newTextId)
    }

    private fun closeKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The pager's window token is the activity window's, so the keyboard is hidden whichever
        // view has focus.
        val view = this.viewpager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun setSelectedTab(new_selected_tab_id: Int, newSelectedTabImageId: Int, newSelectedTabTextId: Int) {
        // Reselecting the current tab changes nothing. Otherwise the old container's background
        // becomes transparent and its label is dimmed. All four icons are dimmed in one pass. Then
        // only the new icon and new label get the active icon color.
        if (currentSelectedTabId != new_selected_tab_id) {
            findViewById<LinearLayout>(currentSelectedTabId).setBackgroundColor(Color.TRANSPARENT)

            findViewById<TextView>(currentSelectedTabTextId).setTextColor(resources.getColor(R.color.inactive_tab_text))

            val inactiveColor = getColor(R.color.inactive_tab_icon_color)
            iv_tab_item1.setColorFilter(inactiveColor)
            iv_tab_item2.setColorFilter(inactiveColor)
            iv_tab_item3.setColorFilter(inactiveColor)
            iv_tab_item4.setColorFilter(inactiveColor)

            findViewById<ImageView>(newSelectedTabImageId).setColorFilter(getColor(R.color.active_tab_icon_color))
            findViewById<TextView>(newSelectedTabTextId).setTextColor(getColor(R.color.active_tab_icon_color))

            // The ids are updated last so that the next change dims exactly the views highlighted
            // now.
            currentSelectedTabId = new_selected_tab_id
            currentSelectedTabImageId = newSelectedTabImageId
            currentSelectedTabTextId = newSelectedTabTextId
        }
    }

}
