/*
 * Supplies four home tabs to a pager, namely broodmares, stallions, breeders and settings,
 * creating a new fragment for each page the pager asks for.
 */
package com.velredor.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.velredor.app.ui.breeder.BreederListFragment
import com.velredor.app.ui.broodmare.BroodMareListFragment
import com.velredor.app.ui.settings.SettingsFragment
import com.velredor.app.ui.stallion.StallionFragment

class HomeViewPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {

    val PAGE_COUNT = 4

    override fun getItem(position: Int): Fragment {
        return when (position) {
            1 -> {
                StallionFragment()
            }
            2 -> {
                BreederListFragment()
            }
            3 -> {
                SettingsFragment()
            }
            else -> {
                BroodMareListFragment()
            }
        }
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }
}
