/*
 * Gives frag_sign_in's views typed fields, with no data to bind. The public constructor has
 * mapBindings walk the inflated tree into a ten-slot array using the id table below. The private
 * constructor then hands slots 1 to 9 to the superclass and keeps slot 0 as the root. A rebind
 * pass has nothing to write, so mDirtyFlags is the only state: invalidateAll sets it and schedules
 * a pass, executeBindings clears it, and hasPendingBindings reads it.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

/**
 * Binding for frag_sign_in with no variables and no observed fields: the root (slot 0) is found by
 * its tag "layout/frag_sign_in_0", the views by id (slots 1 to 9).
 */
public class FragSignInBindingImpl extends FragSignInBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to a slot number, and mapBindings puts each found view at its slot.
        // The private constructor casts slot k to the type of the superclass's k-th view
        // parameter, so renumbering an entry without changing the casts would pass the wrong view,
        // or fail the cast for sign_in_top_bar, the one LinearLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sign_in_auto_on_duty, 1);
        sViewsWithIds.put(R.id.sign_in_back, 2);
        sViewsWithIds.put(R.id.sign_in_check, 3);
        sViewsWithIds.put(R.id.sign_in_driver, 4);
        sViewsWithIds.put(R.id.sign_in_licence_plate, 5);
        sViewsWithIds.put(R.id.sign_in_manual_on_duty, 6);
        sViewsWithIds.put(R.id.sign_in_test, 7);
        sViewsWithIds.put(R.id.sign_in_time, 8);
        sViewsWithIds.put(R.id.sign_in_top_bar, 9);
    }
    @NonNull
    private final android.view.View mboundView0;

    public FragSignInBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the slot count: the root plus the nine ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragSignInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        // The root has been found, so its layout tag is no longer needed and is cleared here;
        // setRootTag then stores the binding on the root under its own tag key.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The field initializer has already run after super(), so mDirtyFlags goes from all ones
        // to 0x1 here and the first pass is scheduled.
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
