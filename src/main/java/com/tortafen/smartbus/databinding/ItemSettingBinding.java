/*
 * Abstract base that exposes item_setting's four TextViews and creates bindings for that layout.
 * inflate and bind each have a convenience form that passes DataBindingUtil's default component on
 * to the deprecated form. The deprecated form does the work through ViewDataBinding with
 * R.layout.item_setting. Subclasses such as ItemSettingBindingImpl fill the fields through the
 * protected constructor.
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

/**
 * View holder for R.layout.item_setting, one row of the settings screen (included six times by
 * frag_setting). Fields are in alphabetical order of name.
 */
public abstract class ItemSettingBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemSettingTitle;

  @NonNull
  public final TextView itemSettingTitleBtn;

  @NonNull
  public final TextView itemSettingTitleConnect;

  @NonNull
  public final TextView itemSettingTitleMsg;

  /**
   * _localFieldCount goes to ViewDataBinding, which sizes its observed-field tracking from it; the
   * shown subclass passes 0.
   */
  protected ItemSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemSettingTitle, TextView itemSettingTitleBtn, TextView itemSettingTitleConnect, TextView itemSettingTitleMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemSettingTitle = itemSettingTitle;
    this.itemSettingTitleBtn = itemSettingTitleBtn;
    this.itemSettingTitleConnect = itemSettingTitleConnect;
    this.itemSettingTitleMsg = itemSettingTitleMsg;
  }

  @NonNull
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSettingBinding>inflateInternal(inflater, R.layout.item_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated. The layout id goes along with it, and the result is
    // cast to this type.
    return (ItemSettingBinding)bind(component, view, R.layout.item_setting);
  }
}
