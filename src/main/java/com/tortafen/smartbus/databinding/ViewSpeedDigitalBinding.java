/*
 * Gives typed access to the views of the view_speed_digital layout: three ImageViews named by
 * digit, one more ImageView, a LinearLayout and a TextView. The static inflate and bind factories
 * create instances. The overloads without a component pass DataBindingUtil.getDefaultComponent()
 * to the deprecated overloads that take the component as an Object. Those overloads hand the
 * layout id to ViewDataBinding, which builds the binding.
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

/**
 * Being abstract, this class is never constructed directly; callers obtain instances from the
 * static inflate and bind methods.
 */
public abstract class ViewSpeedDigitalBinding extends ViewDataBinding {
  @NonNull
  public final ImageView viewSpeedDigital1;

  @NonNull
  public final ImageView viewSpeedDigital10;

  @NonNull
  public final ImageView viewSpeedDigital100;

  @NonNull
  public final ImageView viewSpeedImage;

  @NonNull
  public final LinearLayout viewSpeedLayout;

  @NonNull
  public final TextView viewSpeedUnit;

  /**
   * The binding component, root view and local field count go to ViewDataBinding; each view
   * reference is stored once in a final field.
   */
  protected ViewSpeedDigitalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView viewSpeedDigital1, ImageView viewSpeedDigital10, ImageView viewSpeedDigital100,
      ImageView viewSpeedImage, LinearLayout viewSpeedLayout, TextView viewSpeedUnit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewSpeedDigital1 = viewSpeedDigital1;
    this.viewSpeedDigital10 = viewSpeedDigital10;
    this.viewSpeedDigital100 = viewSpeedDigital100;
    this.viewSpeedImage = viewSpeedImage;
    this.viewSpeedLayout = viewSpeedLayout;
    this.viewSpeedUnit = viewSpeedUnit;
  }

  @NonNull
  public static ViewSpeedDigitalBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Behaves exactly like the four-argument overload called with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ViewSpeedDigitalBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root only supplies layout parameters unless attachToRoot is true, in which case the
    // inflated view is also added to root.
    return ViewDataBinding.<ViewSpeedDigitalBinding>inflateInternal(inflater, R.layout.view_speed_digital, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSpeedDigitalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ViewSpeedDigitalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewSpeedDigitalBinding>inflateInternal(inflater, R.layout.view_speed_digital, null, false, component);
  }

  /**
   * Binds a view that already exists instead of inflating a new one, again using the default
   * component.
   */
  public static ViewSpeedDigitalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ViewSpeedDigitalBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only because the lookup is keyed on the view_speed_digital layout id.
    return (ViewSpeedDigitalBinding)bind(component, view, R.layout.view_speed_digital);
  }
}
