/*
 * Typed access to the item_alert_dialog layout: a title, a message, negative and positive button
 * TextViews, and top and bottom LinearLayouts. All six fields are set once in the protected
 * constructor. Every inflate and bind overload passes R.layout.item_alert_dialog to
 * ViewDataBinding. Overloads without a component use DataBindingUtil.getDefaultComponent.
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

public abstract class ItemAlertDialogBinding extends ViewDataBinding {
  /**
   * One of the two LinearLayout fields. Callers can reach its children through the view itself.
   */
  @NonNull
  public final LinearLayout alertDialogBottomLayout;

  @NonNull
  public final TextView alertDialogMessage;

  @NonNull
  public final TextView alertDialogNegativeBtn;

  @NonNull
  public final TextView alertDialogPositiveBtn;

  @NonNull
  public final TextView alertDialogTitle;

  @NonNull
  public final LinearLayout alertDialogTopLayout;

  /**
   * Four parameters share the type TextView, so a subclass that swaps them compiles and runs but
   * binds the wrong view to a field.
   */
  protected ItemAlertDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout alertDialogBottomLayout, TextView alertDialogMessage,
      TextView alertDialogNegativeBtn, TextView alertDialogPositiveBtn, TextView alertDialogTitle,
      LinearLayout alertDialogTopLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alertDialogBottomLayout = alertDialogBottomLayout;
    this.alertDialogMessage = alertDialogMessage;
    this.alertDialogNegativeBtn = alertDialogNegativeBtn;
    this.alertDialogPositiveBtn = alertDialogPositiveBtn;
    this.alertDialogTitle = alertDialogTitle;
    this.alertDialogTopLayout = alertDialogTopLayout;
  }

  @NonNull
  public static ItemAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component to the four-argument overload, which does the
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemAlertDialogBinding>inflateInternal(inflater, R.layout.item_alert_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and attachToRoot false return a view without a parent, which the caller must
    // place in a hierarchy.
    return ViewDataBinding.<ItemAlertDialogBinding>inflateInternal(inflater, R.layout.item_alert_dialog, null, false, component);
  }

  public static ItemAlertDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlertDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from item_alert_dialog, because bind looks up the
    // class by that layout id.
    return (ItemAlertDialogBinding)bind(component, view, R.layout.item_alert_dialog);
  }
}
