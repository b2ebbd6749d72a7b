/*
 * Gives typed access to the five TextViews of the frag_phase3_test layout, and creates instances
 * either by inflating that layout or by wrapping a view that is already inflated. Every inflate
 * and bind overload ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.frag_phase3_test, so the data binding library picks the concrete subclass from that
 * layout id. The fields are set once in the protected constructor and stay fixed for the life of
 * the binding.
 */
package com.tortafen.smartbus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tortafen.smartbus.R;

public abstract class FragPhase3TestBinding extends ViewDataBinding {
  @NonNull
  public final TextView signInDisplay;

  @NonNull
  public final TextView testBlueBtn;

  @NonNull
  public final TextView testBtn;

  @NonNull
  public final TextView testGrayBtn;

  @NonNull
  public final TextView testGreenBtn;

  /**
   * A subclass finds the views first and passes them in. _localFieldCount goes to the superclass,
   * which uses it to size its table of observed fields.
   */
  protected FragPhase3TestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView signInDisplay, TextView testBlueBtn, TextView testBtn, TextView testGrayBtn,
      TextView testGreenBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.signInDisplay = signInDisplay;
    this.testBlueBtn = testBlueBtn;
    this.testBtn = testBtn;
    this.testGrayBtn = testGrayBtn;
    this.testGreenBtn = testGreenBtn;
  }

  @NonNull
  public static FragPhase3TestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the component from DataBindingUtil.getDefaultComponent, so callers that give no
    // component get the global default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragPhase3TestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragPhase3TestBinding>inflateInternal(inflater, R.layout.frag_phase3_test, root, attachToRoot, component);
  }

  @NonNull
  public static FragPhase3TestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragPhase3TestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the inflated view has no parent, and the caller
    // must add it to a hierarchy.
    return ViewDataBinding.<FragPhase3TestBinding>inflateInternal(inflater, R.layout.frag_phase3_test, null, false, component);
  }

  public static FragPhase3TestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragPhase3TestBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from frag_phase3_test, because bind picks the
    // binding class by that layout id.
    return (FragPhase3TestBinding)bind(component, view, R.layout.frag_phase3_test);
  }
}
