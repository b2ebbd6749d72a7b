/*
 * Turns inflated roots into bindings for the app's sixteen layouts in two steps:
 * INTERNAL_LAYOUT_ID_LOOKUP turns a resource layout id into a local number from 1 to 16, and the
 * switch in getDataBinder checks the root's tag string before it constructs the matching
 * BindingImpl. getLayoutId goes the other way, from tag string to resource id, through
 * InnerLayoutIdLookup. convertBrIdToString names bindable ids through InnerBrLookup. Each layout
 * is listed in three places that have to agree: the static block, its case's tag string and the
 * tag map. When they drift, getDataBinder returns null or throws, and getLayoutId returns 0.
 * collectDependencies adds the library's base adapters mapper beside this one.
 */
package com.tortafen.smartbus;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.tortafen.smartbus.databinding.ActivityPhase3BindingImpl;
import com.tortafen.smartbus.databinding.CustomProgressViewBindingImpl;
import com.tortafen.smartbus.databinding.FragAutoBindingImpl;
import com.tortafen.smartbus.databinding.FragManualBindingImpl;
import com.tortafen.smartbus.databinding.FragPassengerInfoBindingImpl;
import com.tortafen.smartbus.databinding.FragPhase3TestBindingImpl;
import com.tortafen.smartbus.databinding.FragReportBindingImpl;
import com.tortafen.smartbus.databinding.FragSettingBindingImpl;
import com.tortafen.smartbus.databinding.FragSignInBindingImpl;
import com.tortafen.smartbus.databinding.ItemAlertDialogBindingImpl;
import com.tortafen.smartbus.databinding.ItemAutoBindingImpl;
import com.tortafen.smartbus.databinding.ItemCancelPassengerAlertDialogBindingImpl;
import com.tortafen.smartbus.databinding.ItemOndutyBindingImpl;
import com.tortafen.smartbus.databinding.ItemPassengerBindingImpl;
import com.tortafen.smartbus.databinding.ItemSettingBindingImpl;
import com.tortafen.smartbus.databinding.ViewSpeedDigitalBindingImpl;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app module's mapper, as data binding's compiler generates it (kept by hand): layout id and
 * root tag "layout/NAME_0" to the binding class of that layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Numbering starts at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean a layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYPHASE3 = 1;
  private static final int LAYOUT_CUSTOMPROGRESSVIEW = 2;
  private static final int LAYOUT_FRAGAUTO = 3;
  private static final int LAYOUT_FRAGMANUAL = 4;
  private static final int LAYOUT_FRAGPASSENGERINFO = 5;
  private static final int LAYOUT_FRAGPHASE3TEST = 6;
  private static final int LAYOUT_FRAGREPORT = 7;
  private static final int LAYOUT_FRAGSETTING = 8;
  private static final int LAYOUT_FRAGSIGNIN = 9;
  private static final int LAYOUT_ITEMALERTDIALOG = 10;
  private static final int LAYOUT_ITEMAUTO = 11;
  private static final int LAYOUT_ITEMCANCELPASSENGERALERTDIALOG = 12;
  private static final int LAYOUT_ITEMONDUTY = 13;
  private static final int LAYOUT_ITEMPASSENGER = 14;
  private static final int LAYOUT_ITEMSETTING = 15;
  private static final int LAYOUT_VIEWSPEEDDIGITAL = 16;

  /**
   * Sized for its 16 entries, filled once by the static block when the class is initialized, and
   * afterwards only read, in getDataBinder.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Each put pairs an R.layout id with the LAYOUT_ constant of the same name. Pairing a layout
    // with the wrong constant would send it to another layout's case, whose tag check would then
    // throw.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.activity_phase3, LAYOUT_ACTIVITYPHASE3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.custom_progress_view, LAYOUT_CUSTOMPROGRESSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.frag_auto, LAYOUT_FRAGAUTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.frag_manual, LAYOUT_FRAGMANUAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.frag_passenger_info, LAYOUT_FRAGPASSENGERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.frag_phase3_test, LAYOUT_FRAGPHASE3TEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.frag_report, LAYOUT_FRAGREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.frag_setting, LAYOUT_FRAGSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.frag_sign_in, LAYOUT_FRAGSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.item_alert_dialog, LAYOUT_ITEMALERTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.item_auto, LAYOUT_ITEMAUTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.item_cancel_passenger_alert_dialog, LAYOUT_ITEMCANCELPASSENGERALERTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.item_onduty, LAYOUT_ITEMONDUTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.item_passenger, LAYOUT_ITEMPASSENGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.item_setting, LAYOUT_ITEMSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.smartbus.R.layout.view_speed_digital, LAYOUT_VIEWSPEEDDIGITAL);
  }

  /**
   * Returns null for a layout id outside the table, which lets the merged mapper try its other
   * mappers. Throws when the id is listed but the root's tag is missing or names another layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.frag_auto gives 3, so case LAYOUT_FRAGAUTO finds "layout/frag_auto_0" and
    // returns a new FragAutoBindingImpl. An unlisted id gives 0 and goes straight to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // The tag is read only for listed layouts, so roots of unlisted layouts reach return null
      // without it being checked.
      final Object tag = view.getTag();
      if (tag == null) {
        // A root already bound by ActivityPhase3BindingImpl ends up here on a second call, since
        // that constructor sets the root's tag to null.
        throw new RuntimeException("view must have a tag");
      }
      // Every case returns or throws, so none falls through to the next. A tag that is not a
      // String fails equals and throws as a mismatch.
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYPHASE3: {
          if ("layout/activity_phase3_0".equals(tag)) {
            return new ActivityPhase3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_phase3 is invalid. Received: " + tag);
        }
        case LAYOUT_CUSTOMPROGRESSVIEW: {
          if ("layout/custom_progress_view_0".equals(tag)) {
            return new CustomProgressViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_progress_view is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGAUTO: {
          if ("layout/frag_auto_0".equals(tag)) {
            return new FragAutoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_auto is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMANUAL: {
          if ("layout/frag_manual_0".equals(tag)) {
            return new FragManualBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_manual is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGPASSENGERINFO: {
          if ("layout/frag_passenger_info_0".equals(tag)) {
            return new FragPassengerInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_passenger_info is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGPHASE3TEST: {
          if ("layout/frag_phase3_test_0".equals(tag)) {
            return new FragPhase3TestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_phase3_test is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGREPORT: {
          if ("layout/frag_report_0".equals(tag)) {
            return new FragReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_report is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGSETTING: {
          if ("layout/frag_setting_0".equals(tag)) {
            return new FragSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_setting is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGSIGNIN: {
          if ("layout/frag_sign_in_0".equals(tag)) {
            return new FragSignInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_sign_in is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMALERTDIALOG: {
          if ("layout/item_alert_dialog_0".equals(tag)) {
            return new ItemAlertDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alert_dialog is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMAUTO: {
          if ("layout/item_auto_0".equals(tag)) {
            return new ItemAutoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_auto is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMCANCELPASSENGERALERTDIALOG: {
          // Renaming item_cancel_passenger_alert_dialog means changing this string, its put in the
          // static block and its key in InnerLayoutIdLookup together.
          if ("layout/item_cancel_passenger_alert_dialog_0".equals(tag)) {
            return new ItemCancelPassengerAlertDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cancel_passenger_alert_dialog is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMONDUTY: {
          if ("layout/item_onduty_0".equals(tag)) {
            return new ItemOndutyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_onduty is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMPASSENGER: {
          if ("layout/item_passenger_0".equals(tag)) {
            return new ItemPassengerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_passenger is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMSETTING: {
          if ("layout/item_setting_0".equals(tag)) {
            return new ItemSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_setting is invalid. Received: " + tag);
        }
        case LAYOUT_VIEWSPEEDDIGITAL: {
          if ("layout/view_speed_digital_0".equals(tag)) {
            return new ViewSpeedDigitalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_speed_digital is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since each value in it has a
    // case that returns or throws.
    return null;
  }

  /**
   * Returns null for every input, so no layout here can be bound from an array of several root
   * views; such a request gets no binding from this mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views == null || views.length == 0) {
      return null;
    }
    return null;
  }

  /**
   * Reverse of the tag check: "layout/frag_report_0" gives R.layout.frag_report, while a null tag
   * or any string not in the map gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Exact string match, so a different suffix such as _1, or a tag without the layout/ prefix,
    // finds nothing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test has to come first because returning tmpVal as an int unboxes it, and unboxing
    // null would throw.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only 0 has a name, "_all"; any other id returns null, as SparseArray.get does for a missing
   * key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new one-element list and a new base adapters mapper on each call; that mapper is then
   * consulted alongside this one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder class is initialized on first use, so this one-entry table is built the first
   * time convertBrIdToString runs.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Likewise built on first use, by getLayoutId. Its 16 keys must be the same strings the cases in
   * getDataBinder compare against.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      // Example: "layout/activity_phase3_0" maps back to R.layout.activity_phase3, the id the
      // static block pairs with local number 1.
      sKeys.put("layout/activity_phase3_0", com.tortafen.smartbus.R.layout.activity_phase3);
      sKeys.put("layout/custom_progress_view_0", com.tortafen.smartbus.R.layout.custom_progress_view);
      sKeys.put("layout/frag_auto_0", com.tortafen.smartbus.R.layout.frag_auto);
      sKeys.put("layout/frag_manual_0", com.tortafen.smartbus.R.layout.frag_manual);
      sKeys.put("layout/frag_passenger_info_0", com.tortafen.smartbus.R.layout.frag_passenger_info);
      sKeys.put("layout/frag_phase3_test_0", com.tortafen.smartbus.R.layout.frag_phase3_test);
      sKeys.put("layout/frag_report_0", com.tortafen.smartbus.R.layout.frag_report);
      sKeys.put("layout/frag_setting_0", com.tortafen.smartbus.R.layout.frag_setting);
      sKeys.put("layout/frag_sign_in_0", com.tortafen.smartbus.R.layout.frag_sign_in);
      sKeys.put("layout/item_alert_dialog_0", com.tortafen.smartbus.R.layout.item_alert_dialog);
      sKeys.put("layout/item_auto_0", com.tortafen.smartbus.R.layout.item_auto);
      sKeys.put("layout/item_cancel_passenger_alert_dialog_0", com.tortafen.smartbus.R.layout.item_cancel_passenger_alert_dialog);
      sKeys.put("layout/item_onduty_0", com.tortafen.smartbus.R.layout.item_onduty);
      sKeys.put("layout/item_passenger_0", com.tortafen.smartbus.R.layout.item_passenger);
      sKeys.put("layout/item_setting_0", com.tortafen.smartbus.R.layout.item_setting);
      sKeys.put("layout/view_speed_digital_0", com.tortafen.smartbus.R.layout.view_speed_digital);
    }
  }
}
