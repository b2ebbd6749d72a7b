/*
 * Exposes the fourteen views of the frag_passenger_info layout as public final fields, including a
 * RecyclerView, two ConstraintLayouts, two ImageViews and six TextViews.
 * FragPassengerInfoBindingImpl fills the fields through the protected constructor, whose
 * parameters follow the field order. Callers obtain instances through the static inflate and bind
 * methods. Those methods route every request through ViewDataBinding with
 * R.layout.frag_passenger_info, adding DataBindingUtil's default component when none is given.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tortafen.smartbus.R;

/**
 * Abstract; FragPassengerInfoBindingImpl is the concrete type and also carries the dirty-flag
 * bookkeeping.
 */
public abstract class FragPassengerInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView passengerCount;

  @NonNull
  public final LinearLayout passengerInfoBar;

  @NonNull
  public final TextView passengerInfoCancelAll;

  @NonNull
  public final TextView passengerInfoDepTotal;

  @NonNull
  public final ConstraintLayout passengerInfoDepTotalLayout;

  @NonNull
  public final ImageView passengerInfoDepTotalLine;

  @NonNull
  public final TextView passengerInfoDestTotal;

  @NonNull
  public final ConstraintLayout passengerInfoDestTotalLayout;

  @NonNull
  public final ImageView passengerInfoDestTotalLine;

  @NonNull
  public final RecyclerView passengerInfoRecyclerView;

  @NonNull
  public final LinearLayout passengerInfoTitle;

  @NonNull
  public final LinearLayout passengerInfoTitleBar;

  @NonNull
  public final TextView passengerInfoTitleName;

  @NonNull
  public final TextView passengerSpeed;

  /**
   * Six parameters are TextViews and three are LinearLayouts, so the compiler cannot catch a
   * subclass passing two of them in swapped positions; the fields would then name the wrong views.
   */
  protected FragPassengerInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView passengerCount, LinearLayout passengerInfoBar, TextView passengerInfoCancelAll,
      TextView passengerInfoDepTotal, ConstraintLayout passengerInfoDepTotalLayout,
      ImageView passengerInfoDepTotalLine, TextView passengerInfoDestTotal,
      ConstraintLayout passengerInfoDestTotalLayout, ImageView passengerInfoDestTotalLine,
      RecyclerView passengerInfoRecyclerView, LinearLayout passengerInfoTitle,
      LinearLayout passengerInfoTitleBar, TextView passengerInfoTitleName,
      TextView passengerSpeed) {
    // Only the base class uses _localFieldCount, to size its tracking of observable objects;
    // FragPassengerInfoBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.passengerCount = passengerCount;
    this.passengerInfoBar = passengerInfoBar;
    this.passengerInfoCancelAll = passengerInfoCancelAll;
    this.passengerInfoDepTotal = passengerInfoDepTotal;
    this.passengerInfoDepTotalLayout = passengerInfoDepTotalLayout;
    this.passengerInfoDepTotalLine = passengerInfoDepTotalLine;
    this.passengerInfoDestTotal = passengerInfoDestTotal;
    this.passengerInfoDestTotalLayout = passengerInfoDestTotalLayout;
    this.passengerInfoDestTotalLine = passengerInfoDestTotalLine;
    this.passengerInfoRecyclerView = passengerInfoRecyclerView;
    this.passengerInfoTitle = passengerInfoTitle;
    this.passengerInfoTitleBar = passengerInfoTitleBar;
    this.passengerInfoTitleName = passengerInfoTitleName;
    this.passengerSpeed = passengerSpeed;
  }

  @NonNull
  public static FragPassengerInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated view to root; false only borrows root's layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragPassengerInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here: inflateInternal inflates frag_passenger_info with the given
    // component and returns the binding typed as this class.
    return ViewDataBinding.<FragPassengerInfoBinding>inflateInternal(inflater, R.layout.frag_passenger_info, root, attachToRoot, component);
  }

  @NonNull
  public static FragPassengerInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragPassengerInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation: with no parent, layout attributes on the root are not resolved until the
    // root is added to one.
    return ViewDataBinding.<FragPassengerInfoBinding>inflateInternal(inflater, R.layout.frag_passenger_info, null, false, component);
  }

  public static FragPassengerInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragPassengerInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps views already inflated from frag_passenger_info and casts the base result back to this
    // type.
    return (FragPassengerInfoBinding)bind(component, view, R.layout.frag_passenger_info);
  }
}
