/*
 * Completes FragPassengerInfoBinding for a layout without variables or binding expressions. The
 * static block gives the fourteen view ids slots 1 to 14. The public constructor has mapBindings
 * fill a fifteen-slot array from the inflated tree. The private constructor casts each slot into
 * the parent's field order and then triggers a first rebind, which only clears a dirty flag.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;

public class FragPassengerInfoBindingImpl extends FragPassengerInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.passenger_info_title_bar, 1);
        sViewsWithIds.put(R.id.passenger_info_title, 2);
        sViewsWithIds.put(R.id.passenger_info_title_name, 3);
        sViewsWithIds.put(R.id.passenger_count, 4);
        sViewsWithIds.put(R.id.passenger_speed, 5);
        sViewsWithIds.put(R.id.passenger_info_dep_total_layout, 6);
        sViewsWithIds.put(R.id.passenger_info_dep_total, 7);
        sViewsWithIds.put(R.id.passenger_info_dep_total_line, 8);
        sViewsWithIds.put(R.id.passenger_info_dest_total_layout, 9);
        sViewsWithIds.put(R.id.passenger_info_dest_total, 10);
        sViewsWithIds.put(R.id.passenger_info_dest_total_line, 11);
        sViewsWithIds.put(R.id.passenger_info_cancel_all, 12);
        sViewsWithIds.put(R.id.passenger_info_bar, 13);
        sViewsWithIds.put(R.id.passenger_info_recycler_view, 14);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragPassengerInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 covers root slot 0 plus the fourteen id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragPassengerInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: R.id.passenger_count is slot 4 yet is the first
        // argument, while the last argument, passengerSpeed, is slot 5.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.ImageView) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Drops the plain tag on the root; setRootTag then links this binding to that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only dirty bit set here; requestRebind then schedules
                // executeBindings.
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
        // No variables exist for this layout; the value is discarded, and true is returned for any
        // id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields are observed, so no change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, resetting the flags is the whole update, and it makes
            // hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
