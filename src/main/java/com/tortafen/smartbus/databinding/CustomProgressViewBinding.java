/*
 * Holds typed references to the two views of the custom_progress_view layout, a ProgressBar and a
 * TextView, and offers factories that produce such a holder. The inflate overloads create the
 * views, and bind attaches to views that already exist. All of them end in a ViewDataBinding call
 * keyed by R.layout.custom_progress_view, with DataBindingUtil's default component filled in when
 * the caller gives none.
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;

public abstract class CustomProgressViewBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView textView;

  protected CustomProgressViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progress, TextView textView) {
    // The base class stores the root and the local field count first; the two view fields are then
    // assigned exactly once and never change.
    super(_bindingComponent, _root, _localFieldCount);
    this.progress = progress;
    this.textView = textView;
  }

  @NonNull
  public static CustomProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component; root supplies layout parameters, and the inflated view
    // is added to it only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static CustomProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CustomProgressViewBinding>inflateInternal(inflater, R.layout.custom_progress_view, root, attachToRoot, component);
  }

  @NonNull
  public static CustomProgressViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static CustomProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CustomProgressViewBinding>inflateInternal(inflater, R.layout.custom_progress_view, null, false, component);
  }

  public static CustomProgressViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static CustomProgressViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the base result to this type; the given view must be the root of a
    // custom_progress_view tree for the lookup by layout id to match.
    return (CustomProgressViewBinding)bind(component, view, R.layout.custom_progress_view);
  }
}
