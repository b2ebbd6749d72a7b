/*
 * A BaseFragment subclass that only supplies fragment_home as its layout; setupView and setupData
 * add nothing.
 */
package com.tortafen.smartbus.ui.home

import com.tortafen.smartbus.R
import com.tortafen.smartbus.ui.BaseFragment

/**
 * MainActivity's home destination (navigation_home): the page the camera button toggles back to.
 */
class HomeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun setupView() {
    }

    override fun setupData() {
    }
}
