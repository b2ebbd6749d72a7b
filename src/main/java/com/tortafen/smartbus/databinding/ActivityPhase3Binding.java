/*
 * Gives code typed access to the activity_phase3 layout and its one CustomProgressView, reachable
 * as phase3Progress. The inflate methods build the layout from scratch, while bind wraps a view
 * tree already inflated from it. Every shortcut overload supplies DataBindingUtil's default
 * component and forwards to the Object-taking variant. That variant passes
 * R.layout.activity_phase3 to the ViewDataBinding base class, which creates the instance.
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
import com.tortafen.smartbus.ui.CustomProgressView;

/**
 * Abstract, so callers never construct it directly; they obtain an instance through the inflate
 * and bind factories below.
 */
public abstract class ActivityPhase3Binding extends ViewDataBinding {
  @NonNull
  public final CustomProgressView phase3Progress;

  protected ActivityPhase3Binding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomProgressView phase3Progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.phase3Progress = phase3Progress;
  }

  @NonNull
  public static ActivityPhase3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityPhase3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPhase3Binding>inflateInternal(inflater, R.layout.activity_phase3, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPhase3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityPhase3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached root, and layout_ attributes on
    // that root are not resolved against any parent.
    return ViewDataBinding.<ActivityPhase3Binding>inflateInternal(inflater, R.layout.activity_phase3, null, false, component);
  }

  public static ActivityPhase3Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityPhase3Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind is typed as ViewDataBinding; view should be the
    // root of a tree inflated from activity_phase3.
    return (ActivityPhase3Binding)bind(component, view, R.layout.activity_phase3);
  }
}
