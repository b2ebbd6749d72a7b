/*
 * Connects item_setting's four TextViews to the fields of ItemSettingBinding, with no data to
 * bind. The public constructor has mapBindings fill a five-slot array using the id table. The
 * private constructor passes slots 1 to 4 on in the superclass's parameter order and keeps slot 0
 * as the root view. The flag methods only track whether a rebind pass is still pending, either the
 * one scheduled at construction or one from a later invalidateAll.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

/**
 * Binding for item_setting with no variables and no observed fields: the root (slot 0) is found by
 * its tag "layout/item_setting_0", the views by id (slots 1 to 4).
 */
public class ItemSettingBindingImpl extends ItemSettingBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow the order of the superclass constructor's parameters: title is 1, btn 2,
        // connect 3 and msg 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_setting_title, 1);
        sViewsWithIds.put(R.id.item_setting_title_btn, 2);
        sViewsWithIds.put(R.id.item_setting_title_connect, 3);
        sViewsWithIds.put(R.id.item_setting_title_msg, 4);
    }
    @NonNull
    private final android.view.View mboundView0;

    public ItemSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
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
            // Any non-zero value counts, both the all-ones start value and the 0x1 that
            // invalidateAll sets.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and keeps nothing.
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
