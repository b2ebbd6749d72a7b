/*
 * Binding for the frag_setting layout. It exposes a RecyclerView, a SwitchCompat, a TextView and
 * six ItemSettingBinding objects, one for each included item_setting layout. The six included
 * entries are bindings, not views, so a caller reaches their widgets through the nested binding's
 * own fields. Inflate and bind overloads all pass R.layout.frag_setting to ViewDataBinding and
 * fill in the default component when none is given.
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortafen.smartbus.R;

public abstract class FragSettingBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView itemSettingRecycleView;

  /**
   * A nested binding, not a view. Its root and children are reached through ItemSettingBinding's
   * own fields, and all six such fields share this type.
   */
  @NonNull
  public final ItemSettingBinding settingFleetNumber;

  @NonNull
  public final ItemSettingBinding settingInternet;

  @NonNull
  public final ItemSettingBinding settingLicensePlate;

  @NonNull
  public final ItemSettingBinding settingMqtt;

  @NonNull
  public final ItemSettingBinding settingTts;

  /**
   * The only SwitchCompat in the layout.
   */
  @NonNull
  public final SwitchCompat settingUploadGpsCan;

  @NonNull
  public final ItemSettingBinding settingVersion;

  @NonNull
  public final TextView settingVponIp;

  /**
   * Parameters come in a fixed order that a subclass must follow. Six of them share the type
   * ItemSettingBinding, so swapping two of them compiles and casts cleanly but binds the wrong
   * include to a field.
   */
  protected FragSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView itemSettingRecycleView, ItemSettingBinding settingFleetNumber,
      ItemSettingBinding settingInternet, ItemSettingBinding settingLicensePlate,
      ItemSettingBinding settingMqtt, ItemSettingBinding settingTts,
      SwitchCompat settingUploadGpsCan, ItemSettingBinding settingVersion,
      TextView settingVponIp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemSettingRecycleView = itemSettingRecycleView;
    this.settingFleetNumber = settingFleetNumber;
    this.settingInternet = settingInternet;
    this.settingLicensePlate = settingLicensePlate;
    this.settingMqtt = settingMqtt;
    this.settingTts = settingTts;
    this.settingUploadGpsCan = settingUploadGpsCan;
    this.settingVersion = settingVersion;
    this.settingVponIp = settingVponIp;
  }

  @NonNull
  public static FragSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both inflate paths resolve to this call or the one below, which differ only in the root and
    // attachToRoot they pass.
    return ViewDataBinding.<FragSettingBinding>inflateInternal(inflater, R.layout.frag_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragSettingBinding>inflateInternal(inflater, R.layout.frag_setting, null, false, component);
  }

  public static FragSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast works only for a view inflated from frag_setting.
    return (FragSettingBinding)bind(component, view, R.layout.frag_setting);
  }
}
