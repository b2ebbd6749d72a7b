/*
 * Its _all id is the one key convertBrIdToString in the app mapper can name.
 */
package com.tortafen.smartbus;

/** As data binding's compiler generates it: one int per bindable name, _all = 0 (no variables here). */
public class BR {
  public static final int _all = 0;
}
