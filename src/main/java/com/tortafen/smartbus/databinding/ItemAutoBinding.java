/*
 * Holds typed, non-null references to the views of the item_auto layout and supplies static
 * factories that either inflate that layout or attach to a view already inflated from it. Each
 * factory ends in ViewDataBinding.inflateInternal or bind with R.layout.item_auto, and the
 * concrete subclass reached there passes the located views to the protected constructor, which
 * stores them in the public final fields. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(), so callers normally use those and reach the deprecated
 * ones only through them.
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

import com.tortafen.smartbus.R;

public abstract class ItemAutoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemAutoImage;

  @NonNull
  public final LinearLayout itemAutoLayout;

  @NonNull
  public final TextView itemAutoNextStop;

  @NonNull
  public final ImageView itemAutoNextStopImage;

  @NonNull
  public final ConstraintLayout itemAutoNextStopLayout;

  @NonNull
  public final TextView itemAutoPassengerCancel;

  @NonNull
  public final ImageView itemAutoPassengerImage;

  @NonNull
  public final ConstraintLayout itemAutoPassengerLayout;

  @NonNull
  public final TextView itemAutoPassengerOff;

  @NonNull
  public final TextView itemAutoPassengerOn;

  @NonNull
  public final ImageView itemAutoPassengerRightImage;

  @NonNull
  public final TextView itemAutoStopArrivedTime;

  @NonNull
  public final TextView itemAutoStopDistance;

  @NonNull
  public final TextView itemAutoStopName;

  /**
   * Accepts the views in alphabetical field order, not layout order, so a subclass must hand them
   * over in exactly this sequence; _localFieldCount is how many observable fields the base class
   * should track for this layout.
   */
  protected ItemAutoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView itemAutoImage, LinearLayout itemAutoLayout, TextView itemAutoNextStop,
      ImageView itemAutoNextStopImage, ConstraintLayout itemAutoNextStopLayout,
      TextView itemAutoPassengerCancel, ImageView itemAutoPassengerImage,
      ConstraintLayout itemAutoPassengerLayout, TextView itemAutoPassengerOff,
      TextView itemAutoPassengerOn, ImageView itemAutoPassengerRightImage,
      TextView itemAutoStopArrivedTime, TextView itemAutoStopDistance, TextView itemAutoStopName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemAutoImage = itemAutoImage;
    this.itemAutoLayout = itemAutoLayout;
    this.itemAutoNextStop = itemAutoNextStop;
    this.itemAutoNextStopImage = itemAutoNextStopImage;
    this.itemAutoNextStopLayout = itemAutoNextStopLayout;
    this.itemAutoPassengerCancel = itemAutoPassengerCancel;
    this.itemAutoPassengerImage = itemAutoPassengerImage;
    this.itemAutoPassengerLayout = itemAutoPassengerLayout;
    this.itemAutoPassengerOff = itemAutoPassengerOff;
    this.itemAutoPassengerOn = itemAutoPassengerOn;
    this.itemAutoPassengerRightImage = itemAutoPassengerRightImage;
    this.itemAutoStopArrivedTime = itemAutoStopArrivedTime;
    this.itemAutoStopDistance = itemAutoStopDistance;
    this.itemAutoStopName = itemAutoStopName;
  }

  /**
   * As with LayoutInflater, root supplies layout parameters for the new item view and attachToRoot
   * decides whether the view is also added to it.
   */
  @NonNull
  public static ItemAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemAutoBinding>inflateInternal(inflater, R.layout.item_auto, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is added somewhere.
   */
  @NonNull
  public static ItemAutoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAutoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemAutoBinding>inflateInternal(inflater, R.layout.item_auto, null, false, component);
  }

  /**
   * Wraps a view that is already inflated from item_auto instead of inflating a new one; the cast
   * in the deprecated overload assumes the view's layout is item_auto.
   */
  @NonNull
  public static ItemAutoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAutoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemAutoBinding)bind(component, view, R.layout.item_auto);
  }
}
