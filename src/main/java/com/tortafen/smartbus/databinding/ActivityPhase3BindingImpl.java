/*
 * Maps the activity_phase3 views once at construction and then has nothing to bind. The
 * constructor fills the slot array through mapBindings, hands the CustomProgressView in slot 1 to
 * the base, registers itself on the root and requests one pass. That pass only resets mDirtyFlags,
 * so hasPendingBindings turns false afterwards, and setVariable accepts any id while keeping
 * nothing.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

/**
 * Binding for activity_phase3 with no variables and no observed fields: the root (slot 0) is found by
 * its tag "layout/activity_phase3_0", the views by id (slots 1 to 1).
 */
public class ActivityPhase3BindingImpl extends ActivityPhase3Binding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.phase3_progress, 1);
    }
    @NonNull
    private final android.view.ViewGroup mboundView0;

    public ActivityPhase3BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 is the slot count, one more than the highest index in sViewsWithIds; a smaller count
        // would leave no room for phase3_progress.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityPhase3BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.tortafen.smartbus.ui.CustomProgressView) bindings[1]
            );
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        // Clearing the layout tag means a later getDataBinder on this root hits the missing-tag
        // RuntimeException.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because there are no variables. The all-ones initial value is
                // narrowed to 0x1 here during construction.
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
