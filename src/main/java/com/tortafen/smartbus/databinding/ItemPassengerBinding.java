/*
 * Holds non-null references to the text views and root LinearLayout of the item_passenger layout
 * and provides static factories to inflate that layout or wrap an existing view of it. Every
 * factory reaches ViewDataBinding.inflateInternal or bind with R.layout.item_passenger, and the
 * concrete subclass picked there passes the located views to the protected constructor. Overloads
 * without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;

public abstract class ItemPassengerBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemPassengerCancel;

  @NonNull
  public final TextView itemPassengerCancelStatus;

  @NonNull
  public final TextView itemPassengerCount;

  @NonNull
  public final TextView itemPassengerDepStop;

  @NonNull
  public final TextView itemPassengerDestStop;

  /**
   * itemPassengerLayout is the root view of the layout, so it is the same object getRoot()
   * returns.
   */
  @NonNull
  public final LinearLayout itemPassengerLayout;

  @NonNull
  public final TextView itemPassengerPhone;

  /**
   * Views come in alphabetical field order, which a subclass must follow exactly.
   */
  protected ItemPassengerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemPassengerCancel, TextView itemPassengerCancelStatus,
      TextView itemPassengerCount, TextView itemPassengerDepStop, TextView itemPassengerDestStop,
      LinearLayout itemPassengerLayout, TextView itemPassengerPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemPassengerCancel = itemPassengerCancel;
    this.itemPassengerCancelStatus = itemPassengerCancelStatus;
    this.itemPassengerCount = itemPassengerCount;
    this.itemPassengerDepStop = itemPassengerDepStop;
    this.itemPassengerDestStop = itemPassengerDestStop;
    this.itemPassengerLayout = itemPassengerLayout;
    this.itemPassengerPhone = itemPassengerPhone;
  }

  /**
   * Follows LayoutInflater: root provides layout parameters and attachToRoot chooses whether the
   * view is also added to it.
   */
  @NonNull
  public static ItemPassengerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPassengerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemPassengerBinding>inflateInternal(inflater, R.layout.item_passenger, root, attachToRoot, component);
  }

  /**
   * With no parent, the inflated root gets no layout parameters until it is placed in a container.
   */
  @NonNull
  public static ItemPassengerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPassengerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPassengerBinding>inflateInternal(inflater, R.layout.item_passenger, null, false, component);
  }

  /**
   * Wraps a view already inflated from item_passenger; the cast in the overload below depends on
   * that.
   */
  @NonNull
  public static ItemPassengerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPassengerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemPassengerBinding)bind(component, view, R.layout.item_passenger);
  }
}
