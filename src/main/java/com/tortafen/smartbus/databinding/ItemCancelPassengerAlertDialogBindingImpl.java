/*
 * Holds typed references to the cancel-passenger dialog's views and binds no data. mapBindings
 * searches the inflated tree for the ids below and fills a twelve-slot array. The private
 * constructor passes slots 1 to 11 to the superclass, where slot 2 is the only CheckBox, and keeps
 * slot 0 as the LinearLayout root. invalidateAll, executeBindings and hasPendingBindings share
 * nothing but mDirtyFlags, always under the instance lock.
 */
package com.tortafen.smartbus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

/**
 * Kept by hand in the form data binding generates: the layout has no expressions, so the views
 * are found by id and a pass only clears the flags.
 */
public class ItemCancelPassengerAlertDialogBindingImpl extends ItemCancelPassengerAlertDialogBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The six item ids take slots 5 to 10 in number order, so item1 is slot 5 and item6 is
        // slot 10. Adding an item would mean shifting title's slot, the casts and the array size
        // of 12 along with it.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_back, 1);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_checkbox, 2);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_confirm, 3);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_error, 4);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_item1, 5);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_item2, 6);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_item3, 7);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_item4, 8);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_item5, 9);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_item6, 10);
        sViewsWithIds.put(R.id.item_cancel_passenger_alert_title, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemCancelPassengerAlertDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root plus eleven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ItemCancelPassengerAlertDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flags to 0x1 and asks for a rebind, replacing the all-ones value the field
        // started with.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and every call returns true whatever the id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
