/*
 * Binds frag_phase3_test with five TextViews taken from their slots: sign_in_display first and the
 * four test buttons after it, all handed in that order to the FragPhase3TestBinding base. The
 * constructor then replaces the root's layout tag with this binding and marks bit 0x1 dirty. The
 * single binding pass only resets the flags.
 */
package com.tortafen.smartbus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

/**
 * Binding for frag_phase3_test with no variables and no observed fields: the root (slot 0) is found by
 * its tag "layout/frag_phase3_test_0", the views by id (slots 1 to 5).
 */
public class FragPhase3TestBindingImpl extends FragPhase3TestBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sign_in_display, 1);
        sViewsWithIds.put(R.id.test_blue_btn, 2);
        sViewsWithIds.put(R.id.test_btn, 3);
        sViewsWithIds.put(R.id.test_gray_btn, 4);
        sViewsWithIds.put(R.id.test_green_btn, 5);
    }
    @NonNull
    private final android.view.View mboundView0;

    public FragPhase3TestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root at 0 plus the five ids; the count has to stay above the highest slot
        // number.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragPhase3TestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any id reports success while nothing changes, so a caller setting a variable sees neither an
     * error nor an effect.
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
        // Resetting to 0 is what makes hasPendingBindings return false after a pass. All-ones
        // before construction and 0x1 after invalidateAll are the only other values this field
        // takes.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
