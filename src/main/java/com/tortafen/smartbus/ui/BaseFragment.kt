/*
 * Gives subclasses an inflate-then-set-up skeleton: onCreateView inflates getLayoutId(), then
 * onActivityCreated calls setupView before setupData. RxJava subscriptions collected in
 * mCompositeDisposable are disposed in onDestroy.
 */
package com.tortafen.smartbus.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {

    var bInit: Boolean = false

    private var mView: View? = null

    var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun setupView()

    abstract fun setupData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When bInit is true, the previously inflated mView is returned instead of a new
        // inflation, and onActivityCreated then skips both setup calls.
        if (!bInit) {
            mView = inflater.inflate(getLayoutId(), container, false)
        }
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (bInit) {
            return
        }
        setupView()
        setupData()
    }

    override fun onDestroy() {
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

}
