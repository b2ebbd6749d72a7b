/*
 * Binding for the frag_report layout, exposing only the root view and no child views. Each inflate
 * and bind overload passes R.layout.frag_report to ViewDataBinding. Overloads without a component
 * argument fill in DataBindingUtil.getDefaultComponent before delegating.
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;

public abstract class FragReportBinding extends ViewDataBinding {
  /**
   * The layout has no child views with ids to expose, so the constructor only forwards to
   * ViewDataBinding.
   */
  protected FragReportBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true and root is non-null, the inflated view is added to root.
    return ViewDataBinding.<FragReportBinding>inflateInternal(inflater, R.layout.frag_report, root, attachToRoot, component);
  }

  @NonNull
  public static FragReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragReportBinding>inflateInternal(inflater, R.layout.frag_report, null, false, component);
  }

  public static FragReportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragReportBinding bind(@NonNull View view, @Nullable Object component) {
    // A view inflated from any layout other than frag_report does not yield this type, and the
    // cast would fail.
    return (FragReportBinding)bind(component, view, R.layout.frag_report);
  }
}
