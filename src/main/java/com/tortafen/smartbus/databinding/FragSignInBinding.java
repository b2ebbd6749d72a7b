/*
 * Typed access to the sign-in screen of the frag_sign_in layout: eight TextViews and one
 * LinearLayout. All of them are set once through the protected constructor. Each inflate and bind
 * overload passes R.layout.frag_sign_in to ViewDataBinding, so the library picks the concrete
 * subclass from that layout id. Overloads without a component fill in
 * DataBindingUtil.getDefaultComponent before delegating.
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

public abstract class FragSignInBinding extends ViewDataBinding {
  @NonNull
  public final TextView signInAutoOnDuty;

  @NonNull
  public final TextView signInBack;

  @NonNull
  public final TextView signInCheck;

  @NonNull
  public final TextView signInDriver;

  @NonNull
  public final TextView signInLicencePlate;

  @NonNull
  public final TextView signInManualOnDuty;

  @NonNull
  public final TextView signInTest;

  @NonNull
  public final TextView signInTime;

  /**
   * The only field that is a LinearLayout rather than a TextView. Callers can reach its children
   * through the view itself.
   */
  @NonNull
  public final LinearLayout signInTopBar;

  /**
   * The eight TextViews share one type, so a subclass that passes them out of this order compiles
   * and runs but binds the wrong view to a field.
   */
  protected FragSignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView signInAutoOnDuty, TextView signInBack, TextView signInCheck, TextView signInDriver,
      TextView signInLicencePlate, TextView signInManualOnDuty, TextView signInTest,
      TextView signInTime, LinearLayout signInTopBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.signInAutoOnDuty = signInAutoOnDuty;
    this.signInBack = signInBack;
    this.signInCheck = signInCheck;
    this.signInDriver = signInDriver;
    this.signInLicencePlate = signInLicencePlate;
    this.signInManualOnDuty = signInManualOnDuty;
    this.signInTest = signInTest;
    this.signInTime = signInTime;
    this.signInTopBar = signInTopBar;
  }

  @NonNull
  public static FragSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. The four-argument overload below then inflates the
    // layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragSignInBinding>inflateInternal(inflater, R.layout.frag_sign_in, root, attachToRoot, component);
  }

  @NonNull
  public static FragSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the returned view has no parent and the caller must
    // attach it.
    return ViewDataBinding.<FragSignInBinding>inflateInternal(inflater, R.layout.frag_sign_in, null, false, component);
  }

  public static FragSignInBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragSignInBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only for a view inflated from frag_sign_in, because bind resolves the binding class by
    // that layout id.
    return (FragSignInBinding)bind(component, view, R.layout.frag_sign_in);
  }
}
