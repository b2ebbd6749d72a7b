/*
 * Sends IoT Hub messages as JSON straight into AzureIotHubHelper.checkData and checks the
 * IotSettingAction returned for each "pk" value. Where a message also changes state, the test then
 * reads the helper or SettingsManager to check what was kept: the last app version, the blob SAS
 * URI, or the decoded licence plate. The last test checks that a malformed connection string
 * leaves both the helper and the manager without a device client.
 */
package com.tortafen.smartbus.data

import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.azureIotHub.AzureIotHubHelper
import com.tortafen.smartbus.azureIotHub.AzureIotHubManager
import com.tortafen.smartbus.azureIotHub.IotSettingAction
import com.tortafen.smartbus.common.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

/** checkData's dispatch of IoT Hub messages on "pk". */
@RunWith(RobolectricTestRunner::class)
class IotHubCheckDataTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()

    /**
     * Every check passes the application context, so checkData reads and writes the same settings
     * store that SettingsManager uses in these tests.
     */
    private fun check(json: String) = AzureIotHubHelper.checkData(app, json)

    @Test
    fun dispatchByPk() {
        assertEquals(IotSettingAction.ACTION_CONNECTVPONMQTT, check("""{"id":"a","pk":"connectVponMqtt"}"""))
        assertEquals(IotSettingAction.ACTION_UPLOAD_SCREENSHOT, check("""{"id":"a","pk":"uploadCameraScreenShot"}"""))
        assertEquals(IotSettingAction.ACTION_UPLOAD_CAN_LOG, check("""{"id":"a","pk":"uploadCanLog"}"""))
        // An unsupported USB device is only logged.
        assertEquals(IotSettingAction.ACTION_NONE,
            check("""{"id":"a","pk":"usbDevice","connectedDevice":[{"path":"/dev/x","deviceName":"NoSuchDevice"}]}"""))
    }

    @Test
    fun appVersionIsNewOnlyAbove733() {
        assertEquals(IotSettingAction.ACTION_NEWVERSION, check("""{"id":"a","pk":"appVersion","appVersion":"740"}"""))
        assertEquals("740", AzureIotHubHelper.getLastVersion())
        // Only a version above 733 counts as new: "740" gave ACTION_NEWVERSION, and "733" itself
        // gives ACTION_NONE.
        assertEquals(IotSettingAction.ACTION_NONE, check("""{"id":"a","pk":"appVersion","appVersion":"733"}"""))
        assertEquals(IotSettingAction.ACTION_NONE, check("""{"id":"a","pk":"appVersion","appVersion":"x"}"""))
        // The non-numeric "x" gives ACTION_NONE but still replaces "740" as the last version, so
        // getLastVersion holds whatever arrived, not only newer versions.
        assertEquals("x", AzureIotHubHelper.getLastVersion())
    }

    @Test
    fun blobTokenKeepsSasUri() {
        val sas = "http://127.0.0.1:1/c?sv=1&sig=2"
        assertEquals(IotSettingAction.ACTION_BLOB_TOKEN, check("""{"id":"a","pk":"blobsas","sasuri":"$sas"}"""))
        assertEquals(sas, AzureIotHubHelper.getBlobSasUri())
        // No sasuri: nothing changes.
        assertEquals(IotSettingAction.ACTION_NONE, check("""{"id":"a","pk":"blobsas"}"""))
        // Read through the property here and through getBlobSasUri above; both must still give the
        // first URI after a message without sasuri.
        assertEquals(sas, AzureIotHubHelper.blobSasUri)
    }

    @Test
    fun settingsPlateChangeRenewsToken() {
        // The stored plate is Base64 of "OLD-1", the form getDecodeLicensePlate decodes. The
        // message carries "NEW-2" in plain text, which differs, so a token renewal is expected.
        SettingsManager.setLicensePlate(app, Base64.getEncoder().encodeToString("OLD-1".toByteArray()))
        val json = """{"id":"a","pk":"setting","settings":{"licensePlate":"NEW-2"}}"""
        assertEquals(IotSettingAction.ACTION_RENEWTOKEN, check(json))
        assertEquals("NEW-2", SettingsManager.getDecodeLicensePlate(app))
        // The same plate again is no change.
        assertEquals(IotSettingAction.ACTION_NONE, check(json))
    }

    @Test
    fun badConnectStringLeavesNoClient() {
        // A string that is not a connection string must leave deviceClient null, and the call must
        // not throw into the test.
        AzureIotHubHelper.initAzureIotHubDeviceClient("not a connection string")
        assertNull(AzureIotHubHelper.deviceClient)
        // The manager itself keeps the failure to itself, as its helper does.
        AzureIotHubManager.initAzureIotClient("")
        assertNull(AzureIotHubManager.deviceClient)
    }
}
