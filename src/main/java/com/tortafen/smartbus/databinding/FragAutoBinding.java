/*
 * Exposes the views of the frag_auto layout as twenty-two public final fields, so a fragment can
 * reach them without looking them up by id. FragAutoBindingImpl fills every field through the
 * protected constructor, which takes the views in the same order the fields are declared. Callers
 * get an instance only through the static inflate and bind methods. Each of these ends in a
 * ViewDataBinding call carrying R.layout.frag_auto, and the shortcut overloads pass
 * DataBindingUtil's default component.
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortafen.smartbus.R;

/**
 * FragAutoBindingImpl is the concrete subclass: it passes every view in and implements the rebind
 * methods the base class calls.
 */
public abstract class FragAutoBinding extends ViewDataBinding {
  @NonNull
  public final TextView autoAlertBtn;

  @NonNull
  public final ConstraintLayout autoAlertLayout;

  @NonNull
  public final TextView autoAlertTitle;

  @NonNull
  public final ImageView autoCloseBtn;

  @NonNull
  public final TextView autoDriver;

  @NonNull
  public final ImageView autoEmptyImage;

  @NonNull
  public final LinearLayout autoEmptyLayout;

  @NonNull
  public final TextView autoLicensePlate;

  @NonNull
  public final ConstraintLayout autoListLayout;

  @NonNull
  public final TextView autoPassengerCount;

  @NonNull
  public final RecyclerView autoRecyclerview;

  @NonNull
  public final ImageView autoReportBtn;

  @NonNull
  public final TextView autoScan;

  @NonNull
  public final TextView autoSpeed;

  @NonNull
  public final LinearLayout autoTestLayout;

  @NonNull
  public final LinearLayout autoTopBar;

  @NonNull
  public final TextView autoTts;

  @NonNull
  public final TextView autoVpon;

  @NonNull
  public final Button test1;

  @NonNull
  public final Button test2;

  @NonNull
  public final Button test3;

  @NonNull
  public final Button test4;

  /**
   * Parameters are positional and many share a type, for example nine TextViews and four Buttons,
   * so swapping two same-typed arguments in a subclass still compiles but leaves fields pointing
   * at the wrong views.
   */
  protected FragAutoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView autoAlertBtn, ConstraintLayout autoAlertLayout, TextView autoAlertTitle,
      ImageView autoCloseBtn, TextView autoDriver, ImageView autoEmptyImage,
      LinearLayout autoEmptyLayout, TextView autoLicensePlate, ConstraintLayout autoListLayout,
      TextView autoPassengerCount, RecyclerView autoRecyclerview, ImageView autoReportBtn,
      TextView autoScan, TextView autoSpeed, LinearLayout autoTestLayout,
      LinearLayout autoTopBar, TextView autoTts, TextView autoVpon, Button test1, Button test2,
      Button test3, Button test4) {
    // _localFieldCount tells the base class how many observable objects this binding tracks;
    // FragAutoBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.autoAlertBtn = autoAlertBtn;
    this.autoAlertLayout = autoAlertLayout;
    this.autoAlertTitle = autoAlertTitle;
    this.autoCloseBtn = autoCloseBtn;
    this.autoDriver = autoDriver;
    this.autoEmptyImage = autoEmptyImage;
    this.autoEmptyLayout = autoEmptyLayout;
    this.autoLicensePlate = autoLicensePlate;
    this.autoListLayout = autoListLayout;
    this.autoPassengerCount = autoPassengerCount;
    this.autoRecyclerview = autoRecyclerview;
    this.autoReportBtn = autoReportBtn;
    this.autoScan = autoScan;
    this.autoSpeed = autoSpeed;
    this.autoTestLayout = autoTestLayout;
    this.autoTopBar = autoTopBar;
    this.autoTts = autoTts;
    this.autoVpon = autoVpon;
    this.test1 = test1;
    this.test2 = test2;
    this.test3 = test3;
    this.test4 = test4;
  }

  @NonNull
  public static FragAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters for the inflated view, and with attachToRoot true the view
    // is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragAutoBinding>inflateInternal(inflater, R.layout.frag_auto, root, attachToRoot, component);
  }

  @NonNull
  public static FragAutoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, leaving the caller to add the returned root
    // to a container.
    return ViewDataBinding.<FragAutoBinding>inflateInternal(inflater, R.layout.frag_auto, null, false, component);
  }

  public static FragAutoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragAutoBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root view of a frag_auto tree; the base bind returns ViewDataBinding, so the
    // result is cast back to this type.
    return (FragAutoBinding)bind(component, view, R.layout.frag_auto);
  }
}
