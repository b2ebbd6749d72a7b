/*
 * Gives typed, non-null access to the text views and the checkbox of the
 * item_cancel_passenger_alert_dialog layout and offers static factories that inflate that layout
 * or wrap a view already inflated from it. Every path ends in ViewDataBinding.inflateInternal or
 * bind with this layout's resource id, which choose the concrete subclass that locates the views
 * and feeds them to the protected constructor. The overloads without a component argument
 * substitute DataBindingUtil.getDefaultComponent().
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;

public abstract class ItemCancelPassengerAlertDialogBinding extends ViewDataBinding {
  /**
   * Back, confirm and the error text are plain TextViews held here without listeners, so click
   * handling and error visibility are left to whoever holds this binding.
   */
  @NonNull
  public final TextView itemCancelPassengerAlertBack;

  @NonNull
  public final CheckBox itemCancelPassengerAlertCheckbox;

  @NonNull
  public final TextView itemCancelPassengerAlertConfirm;

  @NonNull
  public final TextView itemCancelPassengerAlertError;

  /**
   * The six item views are separate fields with no shared container in this class, so code that
   * fills them must address each one by name.
   */
  @NonNull
  public final TextView itemCancelPassengerAlertItem1;

  @NonNull
  public final TextView itemCancelPassengerAlertItem2;

  @NonNull
  public final TextView itemCancelPassengerAlertItem3;

  @NonNull
  public final TextView itemCancelPassengerAlertItem4;

  @NonNull
  public final TextView itemCancelPassengerAlertItem5;

  @NonNull
  public final TextView itemCancelPassengerAlertItem6;

  @NonNull
  public final TextView itemCancelPassengerAlertTitle;

  /**
   * Parameters arrive in alphabetical order of the field names, which is the sequence a subclass
   * must follow; _localFieldCount tells the base class how many observable fields to watch.
   */
  protected ItemCancelPassengerAlertDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView itemCancelPassengerAlertBack,
      CheckBox itemCancelPassengerAlertCheckbox, TextView itemCancelPassengerAlertConfirm,
      TextView itemCancelPassengerAlertError, TextView itemCancelPassengerAlertItem1,
      TextView itemCancelPassengerAlertItem2, TextView itemCancelPassengerAlertItem3,
      TextView itemCancelPassengerAlertItem4, TextView itemCancelPassengerAlertItem5,
      TextView itemCancelPassengerAlertItem6, TextView itemCancelPassengerAlertTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemCancelPassengerAlertBack = itemCancelPassengerAlertBack;
    this.itemCancelPassengerAlertCheckbox = itemCancelPassengerAlertCheckbox;
    this.itemCancelPassengerAlertConfirm = itemCancelPassengerAlertConfirm;
    this.itemCancelPassengerAlertError = itemCancelPassengerAlertError;
    this.itemCancelPassengerAlertItem1 = itemCancelPassengerAlertItem1;
    this.itemCancelPassengerAlertItem2 = itemCancelPassengerAlertItem2;
    this.itemCancelPassengerAlertItem3 = itemCancelPassengerAlertItem3;
    this.itemCancelPassengerAlertItem4 = itemCancelPassengerAlertItem4;
    this.itemCancelPassengerAlertItem5 = itemCancelPassengerAlertItem5;
    this.itemCancelPassengerAlertItem6 = itemCancelPassengerAlertItem6;
    this.itemCancelPassengerAlertTitle = itemCancelPassengerAlertTitle;
  }

  /**
   * Following LayoutInflater, root provides layout parameters for the inflated view and
   * attachToRoot decides whether it is also added to root.
   */
  @NonNull
  public static ItemCancelPassengerAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCancelPassengerAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemCancelPassengerAlertDialogBinding>inflateInternal(inflater, R.layout.item_cancel_passenger_alert_dialog, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and never attaches, so the root view has no layout parameters
   * until it is placed in a container.
   */
  @NonNull
  public static ItemCancelPassengerAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCancelPassengerAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemCancelPassengerAlertDialogBinding>inflateInternal(inflater, R.layout.item_cancel_passenger_alert_dialog, null, false, component);
  }

  /**
   * Binds to a view already inflated from item_cancel_passenger_alert_dialog; the cast in the
   * overload below relies on the view coming from that layout.
   */
  @NonNull
  public static ItemCancelPassengerAlertDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCancelPassengerAlertDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemCancelPassengerAlertDialogBinding)bind(component, view, R.layout.item_cancel_passenger_alert_dialog);
  }
}
