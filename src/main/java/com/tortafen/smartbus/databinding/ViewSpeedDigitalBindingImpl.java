/*
 * Gives view_speed_digital's views typed fields for a layout with no data to bind. There are four
 * ImageViews (the _1, _10 and _100 ids plus view_speed_image), a LinearLayout and a unit TextView.
 * mapBindings fills a seven-slot array by id, the private constructor casts slots 1 to 6 to those
 * types in order, and slot 0 is the root. The dirty flags record only whether a rebind pass is
 * still pending, whether scheduled at construction or by invalidateAll.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

/**
 * Binding for view_speed_digital with no variables and no observed fields: the root (slot 0) is found by
 * its tag "layout/view_speed_digital_0", the views by id (slots 1 to 6).
 */
public class ViewSpeedDigitalBindingImpl extends ViewSpeedDigitalBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 3 are the _1, _10 and _100 ids in that order. The constructor casts them, and
        // slot 4, to ImageView, so a view of another type at one of these ids would fail that
        // cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_speed_digital_1, 1);
        sViewsWithIds.put(R.id.view_speed_digital_10, 2);
        sViewsWithIds.put(R.id.view_speed_digital_100, 3);
        sViewsWithIds.put(R.id.view_speed_image, 4);
        sViewsWithIds.put(R.id.view_speed_layout, 5);
        sViewsWithIds.put(R.id.view_speed_unit, 6);
    }
    @NonNull
    private final android.view.View mboundView0;

    public ViewSpeedDigitalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ViewSpeedDigitalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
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
        // The pass it schedules runs executeBindings, which only zeroes the flags.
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
        // No field is observed, so a change report never asks for a rebind.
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
