/*
 * Holds the three-argument view-binding inflate function of FragAutoBinding as a private function
 * value.
 */
package com.tortafen.smartbus.phase3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.tortafen.smartbus.databinding.FragAutoBinding

private typealias AutoFragmentInflater = (LayoutInflater, ViewGroup?, Boolean) -> FragAutoBinding
/**
 * The getter re-creates the reference on each read.
 */
private val autoFragmentInflater: AutoFragmentInflater
    get() = FragAutoBinding::inflate
