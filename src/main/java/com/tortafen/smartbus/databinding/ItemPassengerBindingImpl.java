/*
 * Concrete binding for item_passenger: mapBindings walks the inflated tree using the id table and
 * fills a 7-slot array, slot 0 being the root LinearLayout and slots 1 to 6 the text views, and
 * the constructor casts those slots into the base fields. No variables or observables exist, so
 * the dirty flag only records that one empty binding pass is due.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

public class ItemPassengerBindingImpl extends ItemPassengerBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_passenger_phone, 1);
        sViewsWithIds.put(R.id.item_passenger_dep_stop, 2);
        sViewsWithIds.put(R.id.item_passenger_dest_stop, 3);
        sViewsWithIds.put(R.id.item_passenger_count, 4);
        sViewsWithIds.put(R.id.item_passenger_cancel, 5);
        sViewsWithIds.put(R.id.item_passenger_cancel_status, 6);
    }

    public ItemPassengerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemPassengerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the base constructor, not the slots: itemPassengerCancel is slot 5,
        // itemPassengerCancelStatus slot 6, itemPassengerCount slot 4.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        // The root's tag has served mapBindings; clearing it and then calling setRootTag ties the
        // root to this binding before the first pass is queued.
        this.itemPassengerLayout.setTag(null);
        setRootTag(root);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flag: with nothing bound, no view is written.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
