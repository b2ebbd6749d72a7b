/*
 * Checks FileViewModel's log files: one file per type and day in the Upload logs folder, holding
 * either stamped or raw lines. It also checks the upload to Azure blob storage under the plate and
 * the file's date, and the eight-digit date parse. Writes and uploads finish off the test thread,
 * so each result is polled with idleUntil.
 */
package com.tortafen.smartbus.viewmodel

import com.microsoft.azure.storage.CloudStorageAccount
import com.microsoft.azure.storage.blob.CloudBlockBlob
import com.microsoft.azure.storage.blob.SharedAccessBlobPermissions
import com.microsoft.azure.storage.blob.SharedAccessBlobPolicy
import java.util.Date
import java.util.EnumSet
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.azureStorageBlob.AzureStorageBlobHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class FileViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * A getter, so the folder path is resolved each time it is used.
     */
    private val logs get() = File(Utility.getUploadFilePath("Upload"), "logs")

    @Test
    fun eachTypeAppendsToItsDailyFile() {
        val vm = FileViewModel()
        // The ByDate variant prefixes the line with a date-time stamp. Waiting for it before the
        // next writes fixes the line order in the file.
        vm.executeWriteLogByDate(FileViewModel.Type.ON_DUTY, "first")
        idleUntil { logs.listFiles()?.singleOrNull { it.name.startsWith("ON_DUTY_") }?.readLines()?.size == 1 }
        // executeWriteLog appends the text as given, with no stamp.
        vm.executeWriteLog(FileViewModel.Type.ON_DUTY, "second")
        vm.executeWriteLog(FileViewModel.Type.ERROR, "boom")

        val onDuty = logs.listFiles()!!.single { it.name.startsWith("ON_DUTY_") }
        // Files are named after the type, then an underscore, eight digits and .txt.
        assertTrue(Regex("""ON_DUTY_\d{8}\.txt""").matches(onDuty.name))
        idleUntil { onDuty.readLines().size == 2 }
        val lines = onDuty.readLines()
        assertTrue(lines[0], Regex("""\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}: first""").matches(lines[0]))
        assertEquals("second", lines[1])
        // The ERROR file carries the same date part as the ON_DUTY one.
        idleUntil { File(logs, onDuty.name.replace("ON_DUTY", "ERROR")).exists() }
    }

    @Test
    fun logsGoUnderTheirDateAndOldOnesAreDeleted() {
        // azurite, the storage emulator that tools/services.sh runs on 127.0.0.1:10000
        val container = CloudStorageAccount.parse("UseDevelopmentStorage=true").createCloudBlobClient()
            .getContainerReference("logs${System.nanoTime()}").apply { createIfNotExists() }
        // The nanoTime in the container name gives each run its own container. The SAS grants
        // create and write for 3 600 000 ms, one hour.
        val sas = container.generateSharedAccessSignature(SharedAccessBlobPolicy().apply {
            permissions = EnumSet.of(SharedAccessBlobPermissions.CREATE, SharedAccessBlobPermissions.WRITE)
            sharedAccessExpiryTime = Date(System.currentTimeMillis() + 3_600_000)
        }, null)
        // The plate is stored encoded, and the blob paths below start with its decoded form.
        SettingsManager.setLicensePlate(app, Base64.getEncoder().encodeToString("HW-1".toByteArray()))
        AzureStorageBlobHelper.initAzureBlobContainer("${container.uri}?$sas")
        val vm = FileViewModel()
        vm.executeWriteLog(FileViewModel.Type.TTS, "today")
        idleUntil { logs.listFiles()?.singleOrNull { it.name.startsWith("TTS_") }?.readLines()?.size == 1 }
        val today = logs.listFiles()!!.single { it.name.startsWith("TTS_") }
        // A file from an earlier day, written by hand. The upload sends it and then deletes it.
        val old = File(logs, "ERROR_20200102.txt").apply { writeText("old") }

        vm.executeUploadLog(app)

        // Lists the blobs under the plate's LOG prefix flat, so blobs in the date subfolders are
        // included.
        fun uploaded() = container.listBlobs("HW-1/LOG/", true).map { (it as CloudBlockBlob).name }.toSet()
        idleUntil { uploaded().size == 2 }
        val d = vm.extractDate(today.name)
        // Each blob path is the plate, then LOG, then the name's eight digits split four, two and
        // two, then the file name.
        assertEquals(
            setOf("HW-1/LOG/2020/01/02/ERROR_20200102.txt",
                "HW-1/LOG/${d.take(4)}/${d.substring(4, 6)}/${d.takeLast(2)}/${today.name}"),
            uploaded()
        )
        // After upload the older file is deleted, while today's file stays.
        idleUntil { !old.exists() }
        assertTrue(today.exists())
    }

    @Test
    fun extractDateReadsTheEightDigits() {
        val vm = FileViewModel()
        assertEquals("20240131", vm.extractDate("MQTT_PHASE3_MODE_20240131.txt"))
        // A name with no eight-digit run gives an empty string, and a run of seven digits is not
        // enough.
        assertEquals("", vm.extractDate("notes.txt"))
        assertFalse(vm.extractDate("X_2024013.txt").isNotEmpty())
    }
}
