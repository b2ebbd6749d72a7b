/*
 * Helpers the Robolectric tests share. Tests reach the local fleet server over plain HTTP, and can
 * reset lazily built clients so a changed base-URL setting takes effect on their next use. They
 * then poll with idleUntil while background threads and main-looper callbacks run, and can wrap
 * work in uncaught to collect exceptions that escape on other threads.
 */
package com.tortafen.smartbus

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The fleet-server stand-in that tools/services.sh runs. */
const val FLEET_SERVER = "http://127.0.0.1:8765/"

/** Calls the fleet stand-in at [path], with [body] as JSON if given, and returns its answer. */
fun fleet(method: String, path: String, body: String? = null): String =
    (URL(FLEET_SERVER + path).openConnection() as HttpURLConnection).run {
        // The method is set before the output stream is requested, because opening that stream
        // connects and the method can no longer change.
        requestMethod = method
        // doOutput must be true before outputStream is taken; with a null body nothing is written.
        body?.let { doOutput = true; outputStream.write(it.toByteArray()) }
        // Reading inputStream completes the request; an error status makes HttpURLConnection throw
        // IOException instead of returning the body.
        inputStream.bufferedReader().readText()
    }

/**
 * The data sources build their Retrofit clients once per process (`by lazy`), reading the API
 * base-URL setting then: lets the named clients of [owner] be built again on their next use.
 */
fun rebuildClients(owner: Class<*>, vararg names: String) {
    // Kotlin's synchronized Lazy keeps this marker in _value until first computed, so putting it
    // back makes the next access run the initializer again.
    val unset = Class.forName("kotlin.UNINITIALIZED_VALUE").getDeclaredField("INSTANCE").get(null)
    for (name in names) {
        // get(null) only works on a static field, so owner must be the class that holds the
        // `$name$delegate` field.
        val lazy = owner.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
        // The initializer lambda is fetched as the singleton INSTANCE of the class named
        // `owner$name$2`.
        val init = Class.forName("${owner.name}\$$name\$2").getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)
        // The Lazy drops its initializer after computing, so it is restored before the value is
        // reset.
        lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, init)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, unset)
    }
}

/** Idles the main looper until [cond] holds (background work runs meanwhile); fails after [ms]. */
fun idleUntil(ms: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    // Each pass runs posted main-looper work, then sleeps 20 ms so background threads progress;
    // cond may run many times, so it should have no side effects.
    while (!cond() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    // A last idle and check covers cond turning true right at the deadline; a still-false cond
    // fails with AssertionError.
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(cond())
}

/** What goes uncaught on any thread (a crash on a device) while [block] runs. */
fun uncaught(block: () -> Unit): List<Throwable> {
    // Copy-on-write list, because the handler may add from any thread.
    val errors = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
    val old = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
    // The old handler is restored even if block throws; block's own exception propagates and is
    // not recorded, and threads failing after the restore are not captured.
    try { block() } finally { Thread.setDefaultUncaughtExceptionHandler(old) }
    return errors
}
