package com.tortafen.smartbus.host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.common.SettingsManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The app's host here: starts one program by its launcher activity under Robolectric and prints
 * what its screen shows (visible texts and controls). Not part of the test suite (its name ends
 * in neither Test nor Tests); the README's start command runs it:
 *   mvn -B test -Dtest=ScreenHost -Dlauncher=com.tortafen.smartbus.phase3.Phase3Activity
 */
@RunWith(RobolectricTestRunner::class)
class ScreenHost {
    @Test
    fun show() {
        // Without the property, Phase3Activity is launched.
        val name = System.getProperty("launcher") ?: "com.tortafen.smartbus.phase3.Phase3Activity"
        val app = ApplicationProvider.getApplicationContext<Application>()
        // the servers tools/services.sh runs on this machine
        SettingsManager.setApiBaseUrl(app, "http://127.0.0.1:8765/")
        SettingsManager.setMqttServerUri(app, "tcp://127.0.0.1:1883")
        SettingsManager.setVponIpAddress(app, "127.0.0.1:8765")
        SettingsManager.setPingGoogleIp(app, "127.0.0.1")
        SettingsManager.setPingChtIp(app, "127.0.0.1")
        SettingsManager.setScanSubnet(app, "127.0.0")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, name)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().visible().get()
        // Two seconds of main-looper time let posted and delayed UI work land before the tree is
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("=== ${activity.javaClass.name}")
        dump(activity.window.decorView, 0)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("=== dialog")
            dump(it.window!!.decorView, 1)
        }
    }

    private fun dump(view: View, depth: Int) {
        // A view that is not VISIBLE is skipped together with all its children, because the
        // recursion below is never reached.
        if (view.visibility != View.VISIBLE) return
        // runCatching covers ids with no resource entry name, such as ids generated at runtime;
        // those views then print as if they had no id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        // Order matters: Button and EditText both extend TextView, so they must be matched first
        // or they would print as "text".
        val kind = when (view) { is Button -> "button"; is EditText -> "input"; is TextView -> "text"; else -> null }
        if (kind != null && (text != null || id != null)) {
            println("  ".repeat(depth) + "[$kind${id?.let { " $it" } ?: ""}] ${text ?: ""}")
        } else if (view.isClickable && id != null) {
            println("  ".repeat(depth) + "[control $id]")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }
}
