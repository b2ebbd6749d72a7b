package com.tortafen.smartbus

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * The data sources build their Retrofit clients once per process (`by lazy`), reading the API
 * base-URL setting then: lets the named clients of [owner] be built again on their next use.
 */
fun rebuildClients(owner: Class<*>, vararg names: String) {
    val unset = Class.forName("kotlin.UNINITIALIZED_VALUE").getDeclaredField("INSTANCE").get(null)
    for (name in names) {
        val lazy = owner.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
        val init = Class.forName("${owner.name}\$$name\$2").getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)
        lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, init)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, unset)
    }
}

/** Idles the main looper until [cond] holds (background work runs meanwhile); fails after [ms]. */
fun idleUntil(ms: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(cond())
}
