/*
 * Exposes the views of the item_onduty layout as non-null final fields and offers static factories
 * to inflate that layout or wrap an existing instance of it. The factories funnel into
 * ViewDataBinding.inflateInternal or bind with R.layout.item_onduty, and the concrete subclass
 * found there calls the protected constructor with the located views. Overloads without a
 * component use DataBindingUtil.getDefaultComponent().
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;

public abstract class ItemOndutyBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemOnDutyGetOff;

  @NonNull
  public final TextView itemOnDutyGetOn;

  @NonNull
  public final ImageView itemOnDutyImage;

  @NonNull
  public final ConstraintLayout itemOnDutyInfoLayout;

  /**
   * itemOnDutyLayout is a ConstraintLayout inside the root, not the root itself; the root
   * LinearLayout is reached through getRoot().
   */
  @NonNull
  public final ConstraintLayout itemOnDutyLayout;

  @NonNull
  public final TextView itemOnDutyStopName;

  @NonNull
  public final TextView itemOnDutyTitle;

  @NonNull
  public final ImageView itemOnDutyTitleImage;

  @NonNull
  public final ConstraintLayout itemOnDutyTitleLayout;

  /**
   * Views arrive sorted by field name, so a subclass must pass them in that order;
   * _localFieldCount is the number of observable fields the base class tracks.
   */
  protected ItemOndutyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemOnDutyGetOff, TextView itemOnDutyGetOn, ImageView itemOnDutyImage,
      ConstraintLayout itemOnDutyInfoLayout, ConstraintLayout itemOnDutyLayout,
      TextView itemOnDutyStopName, TextView itemOnDutyTitle, ImageView itemOnDutyTitleImage,
      ConstraintLayout itemOnDutyTitleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemOnDutyGetOff = itemOnDutyGetOff;
    this.itemOnDutyGetOn = itemOnDutyGetOn;
    this.itemOnDutyImage = itemOnDutyImage;
    this.itemOnDutyInfoLayout = itemOnDutyInfoLayout;
    this.itemOnDutyLayout = itemOnDutyLayout;
    this.itemOnDutyStopName = itemOnDutyStopName;
    this.itemOnDutyTitle = itemOnDutyTitle;
    this.itemOnDutyTitleImage = itemOnDutyTitleImage;
    this.itemOnDutyTitleLayout = itemOnDutyTitleLayout;
  }

  /**
   * root supplies layout parameters and attachToRoot decides whether the new view is added to it,
   * as with LayoutInflater.
   */
  @NonNull
  public static ItemOndutyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemOndutyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemOndutyBinding>inflateInternal(inflater, R.layout.item_onduty, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no layout parameters are applied until the view is added to a
   * container.
   */
  @NonNull
  public static ItemOndutyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemOndutyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemOndutyBinding>inflateInternal(inflater, R.layout.item_onduty, null, false, component);
  }

  /**
   * Wraps a view already inflated from item_onduty; the cast in the overload below assumes that
   * layout.
   */
  @NonNull
  public static ItemOndutyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemOndutyBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemOndutyBinding)bind(component, view, R.layout.item_onduty);
  }
}
