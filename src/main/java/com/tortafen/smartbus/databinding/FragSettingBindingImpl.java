/*
 * Concrete frag_setting binding that maps an 11-slot array of views and included bindings into the
 * fields of FragSettingBinding. It also carries out the rebind work for the six included
 * item_setting bindings. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings
 * each forward to all six includes, so the screen and its entries are invalidated, checked and
 * rebound together. A 64-bit dirty mask tracks pending work: bits 0x1 to 0x20 are set by
 * onFieldChange, one per include, bit 0x40 is set by invalidateAll, and executeBindings clears the
 * whole mask.
 */
package com.tortafen.smartbus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortafen.smartbus.R;

public class FragSettingBindingImpl extends FragSettingBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 11 is the slot count: 0 is the root, 1 the inner LinearLayout, 2 to 7 the six includes,
        // and 8 to 10 the views with ids.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(11);
        // The includes are children of the view in slot 1, and each takes the matching slot from 2
        // to 7. So the first item_setting include lands in slot 2, which the constructor assigns
        // to settingVersion.
        sIncludes.setIncludes(1, 
            new String[] {"item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting"},
            new int[] {2, 3, 4, 5, 6, 7},
            new int[] {R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting, R.layout.item_setting});
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps the layout ids of the switch, the TextView and the RecyclerView to slots 8, 9 and
        // 10.
        sViewsWithIds.put(R.id.setting_upload_gps_can, 8);
        sViewsWithIds.put(R.id.setting_vpon_ip, 9);
        sViewsWithIds.put(R.id.item_setting_recycle_view, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills the 11 slots using the two tables above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 gives one observed-field slot per include, numbered 0 to 5 as in onFieldChange. The
        // slot order in the layout is version 2, license plate 3, fleet number 4, MQTT 5, internet
        // 6, TTS 7, which differs from the parameter order.
        super(bindingComponent, root, 6
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (com.tortafen.smartbus.databinding.ItemSettingBinding) bindings[4]
            , (com.tortafen.smartbus.databinding.ItemSettingBinding) bindings[6]
            , (com.tortafen.smartbus.databinding.ItemSettingBinding) bindings[3]
            , (com.tortafen.smartbus.databinding.ItemSettingBinding) bindings[5]
            , (com.tortafen.smartbus.databinding.ItemSettingBinding) bindings[7]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (com.tortafen.smartbus.databinding.ItemSettingBinding) bindings[2]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags on the two outer LinearLayouts once they are mapped.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Registers this binding as the container of each include, so the includes are rebound
        // from this binding's executeBindings.
        setContainedBinding(this.settingFleetNumber);
        setContainedBinding(this.settingInternet);
        setContainedBinding(this.settingLicensePlate);
        setContainedBinding(this.settingMqtt);
        setContainedBinding(this.settingTts);
        setContainedBinding(this.settingVersion);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 6 (0x40). The per-include bits stay clear because each include is
                // invalidated directly below.
                mDirtyFlags = 0x40L;
        }
        settingVersion.invalidateAll();
        settingLicensePlate.invalidateAll();
        settingFleetNumber.invalidateAll();
        settingMqtt.invalidateAll();
        settingInternet.invalidateAll();
        settingTts.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks its own mask under the lock, then each include in turn without the lock. The
            // first include with pending work returns true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (settingVersion.hasPendingBindings()) {
            return true;
        }
        if (settingLicensePlate.hasPendingBindings()) {
            return true;
        }
        if (settingFleetNumber.hasPendingBindings()) {
            return true;
        }
        if (settingMqtt.hasPendingBindings()) {
            return true;
        }
        if (settingInternet.hasPendingBindings()) {
            return true;
        }
        if (settingTts.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so the id and value are ignored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the same owner to every include, so whatever they observe follows this screen's
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        settingVersion.setLifecycleOwner(lifecycleOwner);
        settingLicensePlate.setLifecycleOwner(lifecycleOwner);
        settingFleetNumber.setLifecycleOwner(lifecycleOwner);
        settingMqtt.setLifecycleOwner(lifecycleOwner);
        settingInternet.setLifecycleOwner(lifecycleOwner);
        settingTts.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps each observed-field slot to one include. For example, a change reported on slot 4
        // goes to onChangeSettingMqtt, and any id outside 0 to 5 returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSettingTts((com.tortafen.smartbus.databinding.ItemSettingBinding) object, fieldId);
            case 1 :
                return onChangeSettingFleetNumber((com.tortafen.smartbus.databinding.ItemSettingBinding) object, fieldId);
            case 2 :
                return onChangeSettingInternet((com.tortafen.smartbus.databinding.ItemSettingBinding) object, fieldId);
            case 3 :
                return onChangeSettingLicensePlate((com.tortafen.smartbus.databinding.ItemSettingBinding) object, fieldId);
            case 4 :
                return onChangeSettingMqtt((com.tortafen.smartbus.databinding.ItemSettingBinding) object, fieldId);
            case 5 :
                return onChangeSettingVersion((com.tortafen.smartbus.databinding.ItemSettingBinding) object, fieldId);
        }
        return false;
    }
    // field id 0 means all fields of the included binding changed
    private boolean onChangeSettingTts(com.tortafen.smartbus.databinding.ItemSettingBinding SettingTts, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSettingFleetNumber(com.tortafen.smartbus.databinding.ItemSettingBinding SettingFleetNumber, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSettingInternet(com.tortafen.smartbus.databinding.ItemSettingBinding SettingInternet, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSettingLicensePlate(com.tortafen.smartbus.databinding.ItemSettingBinding SettingLicensePlate, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSettingMqtt(com.tortafen.smartbus.databinding.ItemSettingBinding SettingMqtt, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // For example, a change to settingMqtt with field id 0 ORs 0x10 into the
                        // mask, making hasPendingBindings true.
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSettingVersion(com.tortafen.smartbus.databinding.ItemSettingBinding SettingVersion, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the mask first, then runs each include's pending bindings in the same pass,
            // in the same order used by invalidateAll.
            mDirtyFlags = 0;
        }
        executeBindingsOn(settingVersion);
        executeBindingsOn(settingLicensePlate);
        executeBindingsOn(settingFleetNumber);
        executeBindingsOn(settingMqtt);
        executeBindingsOn(settingInternet);
        executeBindingsOn(settingTts);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settingTts
        flag 1 (0x2L): settingFleetNumber
        flag 2 (0x4L): settingInternet
        flag 3 (0x8L): settingLicensePlate
        flag 4 (0x10L): settingMqtt
        flag 5 (0x20L): settingVersion
        flag 6 (0x40L): null
    flag mapping end*/
}
