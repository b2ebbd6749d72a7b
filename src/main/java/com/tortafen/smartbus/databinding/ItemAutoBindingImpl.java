/*
 * Concrete binding for item_auto: a static table gives each view with an id a slot number,
 * mapBindings walks the inflated tree into a 14-slot array, and the private constructor casts
 * those slots into the base class fields. The layout declares no variables or observable fields,
 * so the dirty-flag cycle only tracks one pending bit: invalidateAll sets it, requestRebind
 * schedules executeBindings, and that clears it without writing to any view.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

public class ItemAutoBindingImpl extends ItemAutoBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is not listed because it belongs to the root LinearLayout; slots 1 to 13 follow
        // the order here, giving 14 slots in total, the size passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_auto_image, 1);
        sViewsWithIds.put(R.id.item_auto_next_stop_layout, 2);
        sViewsWithIds.put(R.id.item_auto_next_stop, 3);
        sViewsWithIds.put(R.id.item_auto_next_stop_image, 4);
        sViewsWithIds.put(R.id.item_auto_stop_name, 5);
        sViewsWithIds.put(R.id.item_auto_stop_distance, 6);
        sViewsWithIds.put(R.id.item_auto_stop_arrived_time, 7);
        sViewsWithIds.put(R.id.item_auto_passenger_layout, 8);
        sViewsWithIds.put(R.id.item_auto_passenger_image, 9);
        sViewsWithIds.put(R.id.item_auto_passenger_on, 10);
        sViewsWithIds.put(R.id.item_auto_passenger_right_image, 11);
        sViewsWithIds.put(R.id.item_auto_passenger_off, 12);
        sViewsWithIds.put(R.id.item_auto_passenger_cancel, 13);
    }

    public ItemAutoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ItemAutoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's alphabetical order, so slot numbers jump around:
        // itemAutoImage is slot 1, itemAutoLayout is slot 0 (the root), itemAutoNextStop is slot
        // 3.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the root's tag, which mapBindings used to locate it; setRootTag then records this
        // binding on the root before invalidateAll queues the first pass.
        this.itemAutoLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field starts with all bits set; narrowing it to the single bit 0x1 still
                // leaves hasPendingBindings reporting true until executeBindings zeroes it.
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

    /**
     * Returns true for every id and stores nothing, since the layout has no variables to hold.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
