/*
 * Runs AzureStorageBlobHelper against the local emulator. Each test instance creates a fresh
 * container and issues a SAS with chosen permissions. It hands the helper the container URI joined
 * to that token, then checks the upload result, the blob contents and whether the local file
 * remains.
 */
package com.tortafen.smartbus.data

import com.microsoft.azure.storage.CloudStorageAccount
import com.microsoft.azure.storage.blob.SharedAccessBlobPermissions
import com.microsoft.azure.storage.blob.SharedAccessBlobPolicy
import com.tortafen.smartbus.azureStorageBlob.AzureStorageBlobHelper
import com.tortafen.smartbus.common.Utility
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date
import java.util.EnumSet

/**
 * Blob upload through the legacy storage SDK against azurite, the storage emulator that
 * tools/services.sh runs on 127.0.0.1:10000, with a SAS for a fresh container on it.
 */
@RunWith(RobolectricTestRunner::class)
class BlobUploadTest {
    /**
     * JUnit builds a new instance per test, and the nanoTime suffix gives each one its own
     * container, so blobs never carry over between tests.
     */
    private val container = CloudStorageAccount.parse("UseDevelopmentStorage=true").createCloudBlobClient()
        .getContainerReference("fleet${System.nanoTime()}").apply { createIfNotExists() }

    /**
     * The container URI, then "?" and the token, is the form the helper accepts; a plain URI
     * yields no container.
     */
    private fun sasUri(vararg allowed: SharedAccessBlobPermissions) = container.uri.toString() + "?" +
        container.generateSharedAccessSignature(SharedAccessBlobPolicy().apply {
            // EnumSet.copyOf throws on an empty collection, so at least one permission must be
            // passed.
            permissions = EnumSet.copyOf(allowed.toList())
            // The token expires 3_600_000 ms, one hour, after it is made.
            sharedAccessExpiryTime = Date(System.currentTimeMillis() + 3_600_000)
        }, null)

    @Test
    fun uploadsUnderOthersThenDeletes() {
        // CREATE plus WRITE is enough to put a new block blob.
        AzureStorageBlobHelper.initAzureBlobContainer(sasUri(SharedAccessBlobPermissions.CREATE, SharedAccessBlobPermissions.WRITE))
        assertNotNull(AzureStorageBlobHelper.azureBlobContainer)
        val dir = Utility.getUploadFilePath("Upload")
        val file = File(dir, "shot.jpg").apply { writeText("pic") }

        // The blob name is the prefix plus the file name, giving the path read back below;
        // runBlocking waits for the suspend call.
        val ok = runBlocking { AzureStorageBlobHelper.startUploadFileThanDelete("HW-1/Others/", dir, "shot.jpg") }

        assertTrue(ok)
        // The local file is removed only after a successful upload.
        assertFalse(file.exists())
        assertEquals("pic", container.getBlockBlobReference("HW-1/Others/shot.jpg").downloadText())
    }

    @Test
    fun refusedUploadKeepsFile() {
        // A read-only token makes the service refuse the write, so the helper returns false and
        // the file is kept.
        AzureStorageBlobHelper.initAzureBlobContainer(sasUri(SharedAccessBlobPermissions.READ))
        val dir = Utility.getUploadFilePath("Upload")
        val file = File(dir, "keep.txt").apply { writeText("k") }

        assertFalse(runBlocking { AzureStorageBlobHelper.startUploadFileThanDelete("HW-1/Others/", dir, "keep.txt") })
        assertTrue(file.exists())
    }

    @Test
    fun sasUriWithoutTokenGivesNoContainer() {
        // No query string, so no token.
        AzureStorageBlobHelper.initAzureBlobContainer(container.uri.toString())
        assertNull(AzureStorageBlobHelper.azureBlobContainer)
    }
}
