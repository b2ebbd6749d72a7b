/*
 * Robolectric tests that start OnboardActivity and MainActivity and feed them USB serial devices
 * and ticket-machine texts through SerialPortViewModel's LiveData. They check the bytes the app
 * writes, its toasts, view visibility and navigation. The view model is the one shared state:
 * every test reaches it through the application's store, so devices set before an activity starts
 * are already there when it runs. A device test first sets the ticket device and waits for the
 * three init bytes with written. Only then does it act, so each later read sees only the bytes of
 * that step.
 */
package com.tortafen.smartbus

import android.Manifest
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.data.IncomeInfo
import com.tortafen.smartbus.data.MissionDoneInfo
import com.tortafen.smartbus.serialport.FakeSerialConnection
import com.tortafen.smartbus.serialport.SerialPortViewModel
import com.tortafen.smartbus.serialport.Usb
import com.tortafen.smartbus.serialport.devices.RoadNameDisplayCmdHelper
import com.tortafen.smartbus.serialport.devices.RouteDisplayCmdHelper
import com.tortafen.smartbus.serialport.devices.SerialPortHelper
import com.tortafen.smartbus.ui.dialog.CustomAlertDialogFragment
import com.tortafen.smartbus.ui.dialog.IncomeDialogFragment
import com.tortafen.smartbus.ui.dialog.KeyPadFragment
import com.tortafen.smartbus.ui.dialog.ListDialogFragment
import com.tortafen.smartbus.ui.dialog.MissionDoneDialogFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Onboard program: OnboardActivity (launcher) → MainActivity, its dialogs and devices. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeSerialConnection::class])
class OnboardActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Asks the application's ViewModelStore each time. After the first call the store returns the
     * same instance, so setUp and every test body reach one view model.
     */
    private val spvm get() = ViewModelProvider(app as MyApplication)[SerialPortViewModel::class.java]

    @Before
    fun setUp() {
        // Granted before any activity starts, for code that checks the fine-location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // the ticket machine's 1.5 s pause between keys, made 0 so sequences run at once
        SerialPortViewModel::class.java.getDeclaredField("DELAY_TIME_").apply { isAccessible = true }.setLong(spvm, 0L)
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts OnboardActivity the way the launcher would, with a MAIN/LAUNCHER intent naming it.
     */
    private fun onboard() = Robolectric.buildActivity(OnboardActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, OnboardActivity::class.java.name)).setup().get()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()

    /** A CH34x serial adapter on Robolectric's USB shadows, opened through the felhr stand-in. */
    private fun usb(name: String) = Usb.open("/dev/bus/usb/001/$name")

    /** Waits until the app has written n bytes to the device, and returns them. */
    private fun written(port: UsbSerialDevice, n: Int): ByteArray {
        // Bytes can arrive in several chunks, so takes are summed until there are at least n; for
        // example, chunks of 1 and 2 give 3 after two takes. The assert then fails if more than n
        // arrived, such as a step's bytes taken together with the next step's.
        var got = ByteArray(0)
        idleUntil(5_000) { got += Usb.conn(port).take(); got.size >= n }
        assertEquals(n, got.size)
        return got
    }

    /**
     * Each Int is narrowed to a Byte, so 0x15 becomes 21 and values above 127 wrap.
     */
    private fun bytes(vararg b: Int) = b.map { it.toByte() }.toByteArray()
    /**
     * Uses the app's own helper, so the expected digit bytes match whatever encoding it applies
     * for n digits.
     */
    private fun digits(s: String, n: Int) = SerialPortHelper.getInstance().getSendByteArray(s, n)
    /**
     * Puts text, second and anim into getCmdToSerial's positions, with the other arguments fixed
     * at 0, false and false.
     */
    private fun roadName(text: String, second: Int, anim: Char) =
        RoadNameDisplayCmdHelper.getInstance().getCmdToSerial(0, anim, false, second, false, text)

    private fun <T : View> OnboardActivity.v(id: Int) = findViewById<T>(id)
    /**
     * The done action is followed by idle, so the editor handler and anything it posts on the main
     * thread have run.
     */
    private fun OnboardActivity.done(id: Int, text: String) = findViewById<AppCompatEditText>(id).run {
        setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE); idle()
    }

    // ---- Onboard start ----

    @Test
    fun onboardStartsAsLauncherAndShowsItsFirstScreen() {
        // Reads the manifest through the package manager: some launcher activity of this package
        // must be OnboardActivity.
        val launchers = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
        assertTrue(launchers.any { it.activityInfo.name == OnboardActivity::class.java.name })

        val activity = onboard()
        // One second of looper time lets delayed start-up work run before the checks, such as the
        // clock text in HH:MM form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("開班", activity.v<TextView>(R.id.onboard_btn).text.toString())
        assertEquals(View.VISIBLE, activity.v<View>(R.id.onboard_main_debug_layout).visibility)
        assertEquals(View.GONE, activity.v<View>(R.id.onboard_debug_layout).visibility)
        assertEquals(View.GONE, activity.v<View>(R.id.onboard_progress).visibility)
        assertTrue(activity.v<TextView>(R.id.onboard_time_tv).text.matches(Regex("\\d\\d:\\d\\d")))

        activity.v<View>(R.id.onboard_debug_btn).performClick()
        assertEquals(View.VISIBLE, activity.v<View>(R.id.onboard_debug_layout).visibility)
        assertEquals(View.GONE, activity.v<View>(R.id.onboard_main_debug_layout).visibility)

        activity.v<View>(R.id.onboard_start_mqtt_btn).performClick()
        activity.v<View>(R.id.onboard_stop_mqtt_btn).performClick()
        // Started services come back in order: first the start intent, then the stop intent.
        val start = shadowOf(app).nextStartedService
        val stop = shadowOf(app).nextStartedService
        assertEquals("com.tortafen.smartbus.mqtt.MyMqttService", start.component!!.className)
        assertEquals("ACTION_START_OR_RESUME_SERVICE", start.action)
        assertEquals("ACTION_STOP_SERVICE", stop.action)

        activity.v<View>(R.id.onboard_main_page).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // ---- Ticket machine ----

    @Test
    fun ticketMachineInitRouteDriverAndOnline() {
        val activity = onboard()
        val ticket = usb("002")
        val route = usb("003")
        spvm.mRouteUsbSerialDeviceLiveData.value = route
        spvm.mTicketUsbSerialDeviceLiveData.value = ticket
        // init sequence: online, cancel, cancel
        assertArrayEquals(bytes(1, 5, 5), written(ticket, 3))
        // The init sequence alone does not show the progress view.
        assertEquals(View.GONE, activity.v<View>(R.id.onboard_progress).visibility)

        // route 18 from routes.json: route display, road-name text, then the ticket machine's change-route keys
        activity.done(R.id.onboard_route_et, "18")
        val routeFrame = RouteDisplayCmdHelper.getCmdToSerial(18)
        val roadFrame = roadName("台北車站-市政府", 8, 'D')
        // the two frames go out on separate io writes, in either order
        val shown = written(route, routeFrame.size + roadFrame.size)
        assertTrue(shown.contentEquals(routeFrame + roadFrame) || shown.contentEquals(roadFrame + routeFrame))
        // 10 bytes: three leading keys, the route as the four digits 0018, then three trailing
        // keys ending with cancel.
        assertArrayEquals(bytes(1, 5, 2) + digits("0018", 4) + bytes(21, 21, 5), written(ticket, 10))
        assertEquals("更改路線成功", ShadowToast.getTextOfLatestToast())

        // a driver code of fewer than six digits is refused; six digits run change-driver
        activity.done(R.id.onboard_driver_et, "123")
        assertEquals("請輸入六位數字", ShadowToast.getTextOfLatestToast())
        // The refused code is cleared from the field.
        assertEquals("", activity.v<AppCompatEditText>(R.id.onboard_driver_et).text.toString())
        activity.done(R.id.onboard_driver_et, "000123")
        // 11 bytes: three keys, six digits, then confirm and cancel.
        assertArrayEquals(bytes(1, 5, 10) + digits("000123", 6) + bytes(21, 5), written(ticket, 11))
        assertEquals("更改司機成功", ShadowToast.getTextOfLatestToast())

        // 開班: change driver then online; the machine's texts drive the progress view and open MainActivity
        activity.v<View>(R.id.onboard_btn).performClick()
        // 13 bytes: the 11-byte change-driver sequence as above, then online (1) and confirm (21).
        assertArrayEquals(bytes(1, 5, 10) + digits("000123", 6) + bytes(21, 5, 1, 21), written(ticket, 13))
        assertEquals(View.VISIBLE, activity.v<View>(R.id.onboard_progress).visibility)
        // setValue reaches the resumed activity's observers at once, so the text can be checked
        // without idling.
        spvm.mStringFormTicketDeviceLiveData.value = "開班資料載入中"
        assertEquals("開班中...", activity.v<TextView>(R.id.textView).text.toString())
        spvm.mStringFormTicketDeviceLiveData.value = "請刷卡"
        // 請刷卡 ends the start: the progress view is hidden, MainActivity is started and the text is
        // copied to the debug view.
        assertEquals(View.GONE, activity.v<View>(R.id.onboard_progress).visibility)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("請刷卡", activity.v<TextView>(R.id.onboard_debug_tv).text.toString())
    }

    @Test
    fun unknownRouteSendsNothing() {
        val activity = onboard()
        val ticket = usb("004")
        spvm.mTicketUsbSerialDeviceLiveData.value = ticket
        // Consumes the init bytes, so the later take sees only what the route entry sent.
        written(ticket, 3)
        activity.done(R.id.onboard_route_et, "999")
        // Gives the io threads 50 ms to write anything before checking that nothing came.
        Thread.sleep(50); idle()
        assertEquals(0, Usb.conn(ticket).take().size)
        // Not even an error toast is shown for a route missing from routes.json.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ticketTextRouting() {
        val activity = onboard()
        spvm.mStringFormTicketDeviceLiveData.value = "司機代碼錯誤"
        // After each error text, the matching success flag is false.
        assertFalse(spvm.bChangeDriverSuccess)
        spvm.mStringFormTicketDeviceLiveData.value = "路線不存在"
        assertFalse(spvm.bChangeRouteSuccess)
        // "請刷卡" before any ticket device opens nothing
        spvm.mStringFormTicketDeviceLiveData.value = "請刷卡"
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rawKeyButtonsAndDisplayButtonsWriteTheirBytes() {
        val activity = onboard()
        val ticket = usb("005")
        val route = usb("006")
        spvm.mTicketUsbSerialDeviceLiveData.value = ticket
        spvm.mRouteUsbSerialDeviceLiveData.value = route
        written(ticket, 3)
        // Each click's bytes are read before the next click, so the expected arrays cannot mix;
        // the route device checks below use the same pattern.
        mapOf(R.id.onboard_confirm to bytes(0x15), R.id.onboard_cancel to bytes(0x05), R.id.onboard_online to bytes(0x01),
            R.id.onboard_num_2 to bytes(0x0A), R.id.onboard_clear to bytes(0x55), R.id.onboard_offline to bytes(0x09),
            R.id.onboard_driver to digits("000123", 6), R.id.onboard_error_driver to digits("999999", 6)
        ).forEach { (id, expected) ->
            activity.v<View>(id).performClick()
            assertArrayEquals(expected, written(ticket, expected.size))
        }
        mapOf(R.id.onboard_route_name to RouteDisplayCmdHelper.getCmdToSerial(1),
            R.id.onboard_road_name to roadName("範例公司", 5, 'D'),
            R.id.onboard_road_name_next to roadName("下一站: 台北車站", 3, 'A')
        ).forEach { (id, expected) ->
            activity.v<View>(id).performClick()
            assertArrayEquals(expected, written(route, expected.size))
        }
        activity.v<View>(R.id.onboard_road_name_time).performClick()
        // The time changes, so only two things are checked: the length, taken from a fixed time
        // string of the same form, and the first byte.
        assertEquals(0x01.toByte(), written(route, roadName("現在時間 00:00:00", 3, 'A').size)[0])
    }

    // ---- Main screen ----

    @Test
    fun mainScreenBannerMenuAndBack() {
        val activity = main()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        assertEquals(R.id.navigation_home, nav.currentDestination!!.id)

        val banner = activity.findViewById<TextView>(R.id.main_notification_tv)
        spvm.mStringFormTicketDeviceLiveData.value = "悠遊卡 扣款成功"
        // The ticket text is rewritten into the banner rather than shown as it was sent.
        assertEquals("刷卡成功 [悠遊]", banner.text.toString())
        assertEquals(View.VISIBLE, banner.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // After 100 ms, the part of the text before the space has been spoken.
        assertEquals("悠遊卡", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // 3.1 s after the text arrived, the banner is hidden again.
        assertEquals(View.GONE, banner.visibility)
        spvm.mStringFormTicketDeviceLiveData.value = "本段已付款"
        // A text that is not a success shows as incomplete, with the text in brackets.
        assertEquals("刷卡未完成 [本段已付款]", banner.text.toString())

        activity.findViewById<View>(R.id.menu_cam_btn).performClick(); idle()
        // The camera button goes to camList2Fragment and, pressed again, back home.
        assertEquals(R.id.camList2Fragment, nav.currentDestination!!.id)
        activity.findViewById<View>(R.id.menu_cam_btn).performClick(); idle()
        assertEquals(R.id.navigation_home, nav.currentDestination!!.id)

        activity.findViewById<View>(R.id.menu_more_btn).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.main_more_layout).visibility)
        activity.findViewById<View>(R.id.more_close).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.main_more_layout).visibility)

        activity.onBackPressed()
        // Back on the main screen does not finish the activity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun checkOutSendsOfflineAndClosesMain() {
        // The device is set before MainActivity starts, and no init bytes are expected here: the
        // first read is the check-out's three bytes.
        val ticket = usb("007")
        spvm.mTicketUsbSerialDeviceLiveData.value = ticket
        val activity = main()
        activity.findViewById<View>(R.id.menu_more_btn).performClick()
        activity.findViewById<View>(R.id.more_checkout_btn).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.main_more_layout).visibility)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.alert_dialog_positive_btn).performClick()
        // Offline, then confirm twice, going by the key values in the raw-key test.
        assertArrayEquals(bytes(9, 21, 21), written(ticket, 3))
        assertTrue(activity.isFinishing)

        // the menu's own check-out button shows the same dialog; cancel leaves everything as is
        val second = main()
        second.findViewById<View>(R.id.menu_check_out_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_dialog_negative_btn).performClick()
        assertFalse(second.isFinishing)
        // Nothing at all was written since check-out, including by starting the second
        // MainActivity.
        assertEquals(0, Usb.conn(ticket).take().size)
    }

    // ---- Camera pages ----

    @Test
    fun cameraListTileOpensFullPage() {
        // A 1000 ms stream whose players become prepared 50 ms after prepareAsync.
        ShadowMediaPlayer.addMediaInfo(camStream, ShadowMediaPlayer.MediaInfo(1000, 50))
        // A thread-safe list, since players can be created on an io thread while the test reads
        // the list.
        val players = java.util.concurrent.CopyOnWriteArrayList<ShadowMediaPlayer>()
        val (host, list) = camList(players)
        assertEquals(5, list.adapter!!.itemCount)
        val tile = list.getChildAt(0)
        assertEquals("前門", tile.findViewById<TextView>(R.id.item_cam_tv).text.toString())
        // the tile becomes tappable once its player is prepared
        idleUntil(5_000) { ripen(players); tile.hasOnClickListeners() }
        // Once the player is prepared, the tile's progress view is also hidden.
        assertEquals(View.GONE, tile.findViewById<View>(R.id.item_cam_progress).visibility)
        tile.performClick(); idle()
        assertEquals(R.id.cam2Fragment, host.navController.currentDestination!!.id)
    }

    private val camStream = DataSource.toDataSource("rtsp://wowzaec2demo.streamlock.net/vod/mp4:BigBuckBunny_115k.mov")

    /** The camera page's grid, laid out, and every player made meanwhile (through [players]). */
    private fun camList(players: MutableList<ShadowMediaPlayer>): Pair<NavHostFragment, RecyclerView> {
        // Records every player the app creates from now on, on whatever thread creates it.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val activity = main()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.camListFragment); idle()
        // Laid out by hand, so the RecyclerView creates and binds its tiles.
        return host to activity.findViewById<RecyclerView>(R.id.cam_list_recycler_view).also { layOut(it) }
    }

    /**
     * Moves the looper clock 50 ms, where the players are prepared (MediaInfo(1000, 50)), but only
     * once each player made so far has its prepared listener, which CamMediaPlayer sets just after
     * prepareAsync on its io thread.
     */
    private fun ripen(players: List<ShadowMediaPlayer>) {
        if (players.all { it.onPreparedListener != null }) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun layOut(list: RecyclerView) {
        // An exact 1080×1920 px measure and layout, the same on every call, so a rebind lays out
        // the same tiles.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    @Test
    fun cameraTilesBoundAgainOrLeftReleaseTheirPlayers() {
        ShadowMediaPlayer.addMediaInfo(camStream, ShadowMediaPlayer.MediaInfo(1000, 50))
        val players = java.util.concurrent.CopyOnWriteArrayList<ShadowMediaPlayer>()
        val (host, list) = camList(players)
        // The tile count after layout; settled() expects one playing player per tile.
        val tiles = list.childCount
        // Settled means exactly as many STARTED players as there are tiles, with every other
        // player released (END). For example, 5 tiles with 15 players made means 5 started and 10
        // ended.
        fun settled() = players.count { it.state == ShadowMediaPlayer.State.STARTED } == tiles &&
            players.all { it.state == ShadowMediaPlayer.State.STARTED || it.state == ShadowMediaPlayer.State.END }
        // bound again before and after the players are ready: only each tile's latest one plays
        repeat(2) {
            // Each round, the players of the previous binding must end up released while the new
            // ones start.
            list.adapter!!.notifyDataSetChanged(); layOut(list)
            idleUntil(5_000) { ripen(players); settled() }
        }
        // leaving the page releases them all
        host.navController.popBackStack(); idle()
        assertTrue(players.all { it.state == ShadowMediaPlayer.State.END })
    }

    @Test
    fun cameraTileStopsLoadingWhenItsStreamFails() {
        ShadowMediaPlayer.addMediaInfo(camStream, ShadowMediaPlayer.MediaInfo(1000, -1)) // never ready
        val players = java.util.concurrent.CopyOnWriteArrayList<ShadowMediaPlayer>()
        val (_, list) = camList(players)
        // Waits until every tile has its player and each prepared listener is set, which happens
        // on an io thread.
        idleUntil { players.size == list.childCount && players.all { it.onPreparedListener != null } }
        Thread.sleep(50)
        // Every player reports an IO error instead of becoming prepared.
        players.forEach { it.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO) }
        idle()
        // The first tile's progress view hides even though its stream never became ready.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.item_cam_progress).visibility)
    }

    // ---- Dialogs shown directly ----

    @Test
    fun incomeDialogRoutesTextsAndSendsKeys() {
        val ticket = usb("008")
        spvm.mTicketUsbSerialDeviceLiveData.value = ticket
        val activity = main()
        val dialog = IncomeDialogFragment(IncomeInfo("收營收", "請確認"))
        dialog.show(activity.supportFragmentManager, "income"); idle()
        val view = dialog.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals("收營收", text(R.id.income_dialog_title))
        // The IncomeInfo texts fill the title and the middle line.
        assertEquals("請確認", text(R.id.income_dialog_msg_tv_mid))

        spvm.mStringFormTicketDeviceLiveData.value = "準備日結作業中"
        spvm.mStringFormTicketDeviceLiveData.value = "請插入營收碟"
        spvm.mStringFormTicketDeviceLiveData.value = "傳輸進行中"
        // Each ticket text goes to its own line, and 準備日結作業中 is shortened to 日結作業中 on the top
        // line.
        assertEquals("日結作業中", text(R.id.income_dialog_msg_tv_top))
        assertEquals("請插入營收碟", text(R.id.income_dialog_msg_tv_mid))
        assertEquals("傳輸進行中", text(R.id.income_dialog_msg_tv_bottom))

        view.findViewById<View>(R.id.dialog_confirm_btn).performClick()
        // Confirm in this dialog sends the offline key (9), not confirm.
        assertArrayEquals(bytes(9), written(ticket, 1))
        spvm.mStringFormTicketDeviceLiveData.value = "請按確定鍵"
        // The prompt 請按確定鍵 makes the dialog send confirm (21) by itself, without a click.
        assertArrayEquals(bytes(0x15), written(ticket, 1))
        view.findViewById<View>(R.id.dialog_confirm_btn).performClick()
        assertArrayEquals(bytes(9), written(ticket, 1))
        view.findViewById<View>(R.id.dialog_cancel_btn).performClick()
        assertArrayEquals(bytes(5), written(ticket, 1))
        spvm.mStringFormTicketDeviceLiveData.value = "收 營 收:請按結班"; idle()
        // This closing text dismisses the dialog, and idle lets the removal finish.
        assertNull(activity.supportFragmentManager.findFragmentByTag("income"))
    }

    @Test
    fun keyPadSendsKeyCodesAndPadsDigits() {
        val ticket = usb("009")
        spvm.mTicketUsbSerialDeviceLiveData.value = ticket
        val activity = main()
        val keypad = KeyPadFragment()
        keypad.show(activity.supportFragmentManager, "keypad"); idle()
        fun press(id: Int) = keypad.requireView().findViewById<View>(id).performClick()
        fun text(id: Int) = keypad.requireView().findViewById<TextView>(id).text.toString()

        // Outside digit mode, each key goes out at once: tv_1 as 2, OK as 21 and cancel as 5.
        press(R.id.tv_1); assertArrayEquals(bytes(2), written(ticket, 1))
        press(R.id.tv_OK); assertArrayEquals(bytes(21), written(ticket, 1))
        press(R.id.tv_cancel); assertArrayEquals(bytes(5), written(ticket, 1))

        // digit mode: OK before the count pads with 88
        spvm.mTicketUsbSerialDeviceNumbersLiveData.value = 4
        // A digit count turns on digit mode and shows a hint with that count.
        assertEquals(View.VISIBLE, keypad.requireView().findViewById<View>(R.id.linearShowHint).visibility)
        assertEquals("請輸入 4 個數字 : ", text(R.id.tv_HintText))
        press(R.id.tv_1); press(R.id.tv_plus); press(R.id.tv_2)
        // tv_plus adds nothing to the shown number and writes nothing, as the 4-byte read below
        // shows.
        assertEquals("12", text(R.id.tv_PressNum))
        press(R.id.tv_OK)
        assertArrayEquals(bytes(2, 10, 88, 88), written(ticket, 4))
        // Sending ends digit mode and hides the hint.
        assertEquals(View.INVISIBLE, keypad.requireView().findViewById<View>(R.id.linearShowHint).visibility)

        // reaching the count sends at once; Shift clears; cancel in entry sends 85
        spvm.mTicketUsbSerialDeviceNumbersLiveData.value = 2
        press(R.id.tv_9); press(R.id.tv_Shift); press(R.id.tv_3); press(R.id.tv_0)
        // The 9 was cleared by Shift, so only the bytes for 3 and 0 are sent, as soon as the
        // second digit is pressed.
        assertArrayEquals(bytes(18, 13), written(ticket, 2))
        spvm.mTicketUsbSerialDeviceNumbersLiveData.value = 2
        press(R.id.tv_5); press(R.id.tv_cancel)
        // Cancel during entry sends 85, the same byte as the raw clear button, and the pending 5
        // is never sent.
        assertArrayEquals(bytes(85), written(ticket, 1))
    }

    @Test
    fun missionDoneAndCustomAlertShowAndConfirm() {
        val activity = main()
        // Both dialogs share one counter, so the final 2 shows that each callback ran exactly
        // once.
        var confirmed = 0
        val done = MissionDoneDialogFragment(MissionDoneInfo("任務完成！", "共 3 站")) { confirmed++ }
        done.show(activity.supportFragmentManager, "done"); idle()
        assertEquals("共 3 站", done.requireView().findViewById<TextView>(R.id.mission_done_dialog_content_tv).text.toString())
        done.requireView().findViewById<View>(R.id.mission_done_dialog_confirm_btn).performClick(); idle()
        // Confirm runs the callback and dismisses the dialog.
        assertNull(activity.supportFragmentManager.findFragmentByTag("done"))

        val alert = CustomAlertDialogFragment("連線中斷", "重試") { confirmed++ }
        alert.show(activity.supportFragmentManager, "alert"); idle()
        assertEquals("重試", alert.requireView().findViewById<TextView>(R.id.alert_dialog_btn).text.toString())
        alert.requireView().findViewById<View>(R.id.alert_dialog_btn).performClick(); idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("alert"))
        assertEquals(2, confirmed)
    }

    @Test
    fun dialogsComeBackWithTheirTextsWhenTheActivityIsRecreated() {
        // The controller is kept so the activity can be recreated below.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        c.get().supportFragmentManager.let {
            MissionDoneDialogFragment(MissionDoneInfo("任務完成！", "共 3 站")) {}.show(it, "done")
            CustomAlertDialogFragment("連線中斷", "重試") {}.show(it, "alert")
            IncomeDialogFragment(IncomeInfo("收營收", "請確認")).show(it, "income")
            ListDialogFragment(arrayListOf("王大明", "林小華")) {}.show(it, "list")
        }
        idle()
        // Recreation destroys the activity, and the fragment manager restores the four dialogs by
        // tag. The checks below show that they come back with the texts and list they were built
        // with.
        c.recreate(); idle()
        fun view(tag: String) = (c.get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
        fun text(tag: String, id: Int) = view(tag).findViewById<TextView>(id).text.toString()
        assertEquals(listOf("任務完成！", "共 3 站", "連線中斷", "重試", "收營收", "請確認"), listOf(
            text("done", R.id.mission_done_dialog_title), text("done", R.id.mission_done_dialog_content_tv),
            text("alert", R.id.alert_dialog_message), text("alert", R.id.alert_dialog_btn),
            text("income", R.id.income_dialog_title), text("income", R.id.income_dialog_msg_tv_mid)))
        // The list dialog's adapter comes back with its two entries.
        assertEquals(2, view("list").findViewById<RecyclerView>(R.id.custom_list_recycler_view).adapter!!.itemCount)
    }
}
