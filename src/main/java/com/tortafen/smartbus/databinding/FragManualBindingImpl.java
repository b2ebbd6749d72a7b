/*
 * Binds frag_manual by position. mapBindings fills an eight-slot array, with slot 0 holding the
 * root and slots 1 to 7 the views keyed in sViewsWithIds. The private constructor casts each slot
 * to its widget type for the FragManualBinding base. After registering itself on the root, it
 * calls invalidateAll; the resulting pass only clears mDirtyFlags, since no expression reads a
 * variable.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

/**
 * Binding for frag_manual with no variables and no observed fields: the root (slot 0) is found by
 * its tag "layout/frag_manual_0", the views by id (slots 1 to 7).
 */
public class FragManualBindingImpl extends FragManualBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These slot numbers fix the argument order below: manual_close_btn in slot 1 is the
        // ImageView, manual_speed_digital_view in slot 4 the SpeedDigitalView, and manual_top_bar
        // in slot 6 the LinearLayout.
        sViewsWithIds.put(R.id.manual_close_btn, 1);
        sViewsWithIds.put(R.id.manual_driver, 2);
        sViewsWithIds.put(R.id.manual_license_plate, 3);
        sViewsWithIds.put(R.id.manual_speed_digital_view, 4);
        sViewsWithIds.put(R.id.manual_title, 5);
        sViewsWithIds.put(R.id.manual_top_bar, 6);
        sViewsWithIds.put(R.id.manual_unit, 7);
    }
    @NonNull
    private final android.view.View mboundView0;

    public FragManualBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is one more than the top slot, 7. Adding a view id means raising it and adding a
        // matching cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragManualBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (com.tortafen.smartbus.phase3.SpeedDigitalView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        // The root's layout tag is dropped here, so running getDataBinder on this root a second
        // time raises the missing-tag exception.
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
