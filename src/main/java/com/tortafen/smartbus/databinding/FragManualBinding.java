/*
 * Holds typed references to the seven views of the frag_manual layout, among them a
 * SpeedDigitalView from the phase3 package. It also provides the inflate and bind factories that
 * produce such a holder. Every factory ends in a ViewDataBinding call keyed by
 * R.layout.frag_manual, and the shortcut overloads add DataBindingUtil's default component.
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;
import com.tortafen.smartbus.phase3.SpeedDigitalView;

/**
 * Abstract: instances come from the ViewDataBinding machinery for frag_manual, reached through the
 * factories, not from callers.
 */
public abstract class FragManualBinding extends ViewDataBinding {
  @NonNull
  public final ImageView manualCloseBtn;

  @NonNull
  public final TextView manualDriver;

  @NonNull
  public final TextView manualLicensePlate;

  @NonNull
  public final SpeedDigitalView manualSpeedDigitalView;

  @NonNull
  public final TextView manualTitle;

  @NonNull
  public final LinearLayout manualTopBar;

  @NonNull
  public final TextView manualUnit;

  /**
   * Views arrive in the same order as the field declarations; four of them are TextViews, so
   * argument order alone decides which of those fields gets which view.
   */
  protected FragManualBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView manualCloseBtn, TextView manualDriver, TextView manualLicensePlate,
      SpeedDigitalView manualSpeedDigitalView, TextView manualTitle, LinearLayout manualTopBar,
      TextView manualUnit) {
    // The base constructor runs first and records the root view and the count of observed fields
    // before any view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.manualCloseBtn = manualCloseBtn;
    this.manualDriver = manualDriver;
    this.manualLicensePlate = manualLicensePlate;
    this.manualSpeedDigitalView = manualSpeedDigitalView;
    this.manualTitle = manualTitle;
    this.manualTopBar = manualTopBar;
    this.manualUnit = manualUnit;
  }

  @NonNull
  public static FragManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragManualBinding>inflateInternal(inflater, R.layout.frag_manual, root, attachToRoot, component);
  }

  @NonNull
  public static FragManualBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component; the result has no parent, so the caller has to add its root to a
    // view hierarchy before it can appear.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragManualBinding>inflateInternal(inflater, R.layout.frag_manual, null, false, component);
  }

  public static FragManualBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragManualBinding bind(@NonNull View view, @Nullable Object component) {
    // The view passed in must come from frag_manual; the base result is cast to this abstract
    // type.
    return (FragManualBinding)bind(component, view, R.layout.frag_manual);
  }
}
