/*
 * Base for dialog fragments: onCreate applies the app's dialog style, onCreateView inflates the
 * subclass's layout and keeps it in mView, and onDestroy disposes the RxJava subscriptions
 * collected in mCompositeDisposable. Subclasses also supply setTime to show a time string in their
 * own views.
 */
package com.tortafen.smartbus.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import io.reactivex.disposables.CompositeDisposable

abstract class BaseDialogFragment : DialogFragment() {

    private var bInit: Boolean = false

    private var mView: View? = null

    var mCompositeDisposable = CompositeDisposable()

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle has to be called before the dialog is created, which is why it sits in onCreate
        // rather than in a later callback.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!bInit) {
            mView = inflater.inflate(getLayoutId(), container, false)
        }
        return mView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity().application as MyApplication).get(GlobalViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * Implementations write into their own views, so callers should invoke it only while the
     * fragment's view exists.
     */
    abstract fun setTime(time: String)

    override fun onDestroy() {
        mCompositeDisposable.dispose()

        super.onDestroy()
    }

}
