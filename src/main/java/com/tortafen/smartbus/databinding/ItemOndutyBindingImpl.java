/*
 * Concrete binding for item_onduty: the static table numbers the nine views with ids 1 to 9,
 * mapBindings fills a 10-slot array whose slot 0 is the root LinearLayout, and the constructor
 * casts each slot into the base fields. The root has no id, so it is kept in a private field
 * instead of a public one. With no variables or observables, the dirty flag only tracks whether
 * the single empty binding pass has run.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.naviking4g.R;

public class ItemOndutyBindingImpl extends ItemOndutyBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_on_duty_layout, 1);
        sViewsWithIds.put(R.id.item_on_duty_image, 2);
        sViewsWithIds.put(R.id.item_on_duty_title_layout, 3);
        sViewsWithIds.put(com.tortafen.smartbus.R.id.item_on_duty_title, 4);
        sViewsWithIds.put(R.id.item_on_duty_title_image, 5);
        sViewsWithIds.put(R.id.item_on_duty_info_layout, 6);
        sViewsWithIds.put(R.id.item_on_duty_stop_name, 7);
        sViewsWithIds.put(R.id.item_on_duty_get_on, 8);
        sViewsWithIds.put(R.id.item_on_duty_get_off, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemOndutyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ItemOndutyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's alphabetical order: itemOnDutyGetOff comes
        // from slot 9, itemOnDutyGetOn from slot 8, itemOnDutyImage from slot 2.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            );
        // Slot 0 is the root, which has no id; its tag is cleared once mapBindings has used it,
        // and setRootTag then ties the root to this binding.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One pending bit is enough because nothing in the layout is bound;
                // hasPendingBindings reports true until executeBindings zeroes it.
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

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
