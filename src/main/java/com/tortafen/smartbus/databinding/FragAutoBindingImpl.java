/*
 * Implements FragAutoBinding for a layout that declares no variables or binding expressions, so
 * its main work is finding the views once. The static block gives each view id a slot number. The
 * public constructor has mapBindings walk the inflated tree into an array, and the private
 * constructor casts each slot and hands it to the parent. The dirty-flag methods keep the base
 * rebind cycle running.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;

public class FragAutoBindingImpl extends FragAutoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its index in the bindings array; index 0 is reserved for the root,
        // so the ids take slots 1 through 22.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.auto_top_bar, 1);
        sViewsWithIds.put(R.id.auto_driver, 2);
        sViewsWithIds.put(R.id.auto_license_plate, 3);
        sViewsWithIds.put(R.id.auto_passenger_count, 4);
        sViewsWithIds.put(R.id.auto_speed, 5);
        sViewsWithIds.put(R.id.auto_tts, 6);
        sViewsWithIds.put(R.id.auto_vpon, 7);
        sViewsWithIds.put(R.id.auto_scan, 8);
        sViewsWithIds.put(R.id.auto_report_btn, 9);
        sViewsWithIds.put(R.id.auto_close_btn, 10);
        sViewsWithIds.put(R.id.auto_empty_layout, 11);
        sViewsWithIds.put(R.id.auto_empty_image, 12);
        sViewsWithIds.put(R.id.auto_list_layout, 13);
        sViewsWithIds.put(R.id.auto_recyclerview, 14);
        sViewsWithIds.put(R.id.auto_alert_layout, 15);
        sViewsWithIds.put(R.id.auto_alert_title, 16);
        sViewsWithIds.put(R.id.auto_alert_btn, 17);
        sViewsWithIds.put(R.id.auto_test_layout, 18);
        sViewsWithIds.put(R.id.test1, 19);
        sViewsWithIds.put(R.id.test2, 20);
        sViewsWithIds.put(R.id.test3, 21);
        sViewsWithIds.put(R.id.test4, 22);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragAutoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the array size: slot 0 for the root plus the 22 id slots set in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private FragAutoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order. For example,
        // R.id.auto_driver maps to slot 2, so bindings[2] is cast to TextView and becomes the
        // fifth view argument, autoDriver. A view whose type in the layout differs from its cast
        // fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.TextView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[22]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then attaches this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the single bit 0x1 marks pending work. The field starts with all bits
                // set, so hasPendingBindings already reports true before this runs.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables to store: every variableId yields true, and the value is ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding observes no fields, so a change report never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to apply to the views; clearing the flags under the same lock is
            // what ends the pending state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
