/*
 * Holds a view binding for the lifetime of the fragment's view: onCreateView builds it with the
 * supplied inflater function, and onDestroyView drops it.
 */
package com.tortafen.smartbus.phase3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BasePhase3Fragment<T : ViewBinding>(
    private val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> T
) : Fragment() {
    private var _binding: T? = null
    /**
     * Throws when read before onCreateView or after onDestroyView.
     */
    protected val binding: T
        get() = _binding
            ?: throw IllegalStateException("Trying to access the binding outside of the view lifecycle.")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false keeps the root unattached, because the fragment manager adds it to the
        // container itself.
        _binding = bindingInflater.invoke(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
