package com.tortafen.smartbus.data

import com.tortafen.smartbus.azureStorageBlob.AzureStorageBlobHelper
import com.tortafen.smartbus.common.Utility
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Blob upload through the legacy storage SDK against a local blob endpoint (path-style URL, as the
 * storage emulator serves it).
 */
@RunWith(RobolectricTestRunner::class)
class BlobUploadTest {
    private val peer = LocalHttpPeer()

    @After
    fun tearDown() = peer.stop()

    @Test
    fun uploadsUnderOthersThenDeletes() {
        peer.answer = { 201 to "" }
        AzureStorageBlobHelper.initAzureBlobContainer("${peer.baseUrl}devstoreaccount1/fleet?sv=2019-02-02&sig=abc")
        assertNotNull(AzureStorageBlobHelper.azureBlobContainer)
        val dir = Utility.getUploadFilePath("Upload")
        val file = File(dir, "shot.jpg").apply { writeText("pic") }

        val ok = runBlocking { AzureStorageBlobHelper.startUploadFileThanDelete("HW-1/Others/", dir, "shot.jpg") }

        assertTrue(ok)
        assertFalse(file.exists())
        val put = peer.paths("/devstoreaccount1/fleet/").single()
        assertEquals("PUT", put.method)
        assertEquals("/devstoreaccount1/fleet/HW-1/Others/shot.jpg", put.path)
        assertEquals("pic", put.body)
        assertEquals("BlockBlob", put.headers["x-ms-blob-type"])
    }

    @Test
    fun refusedUploadKeepsFile() {
        peer.answer = { 403 to "" }
        AzureStorageBlobHelper.initAzureBlobContainer("${peer.baseUrl}devstoreaccount1/fleet?sv=2019-02-02&sig=abc")
        val dir = Utility.getUploadFilePath("Upload")
        val file = File(dir, "keep.txt").apply { writeText("k") }

        assertFalse(runBlocking { AzureStorageBlobHelper.startUploadFileThanDelete("HW-1/Others/", dir, "keep.txt") })
        assertTrue(file.exists())
    }

    @Test
    fun sasUriWithoutTokenGivesNoContainer() {
        AzureStorageBlobHelper.initAzureBlobContainer("${peer.baseUrl}devstoreaccount1/fleet")
        assertNull(AzureStorageBlobHelper.azureBlobContainer)
    }
}
