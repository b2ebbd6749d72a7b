/*
 * Sets up a blob container from a SAS URI and uploads local files into it. initAzureBlobContainer
 * must run first. It splits the URI into container address and token, builds credentials and the
 * container, and sets the local upload folder. The upload methods do nothing while the container
 * is null. Errors from setup and uploads are stored as text in mBlobErrorMsg instead of being
 * thrown. startUploadFileThanDelete returns the upload result and deletes the local file on
 * success. uploadLogsToBlob reads from a logs subfolder and deletes the file only when asked.
 */
package com.tortafen.smartbus.azureStorageBlob

import com.tortafen.smartbus.common.DebugHelper.debugLog
import com.tortafen.smartbus.common.Utility
import com.microsoft.azure.storage.StorageCredentials
import com.microsoft.azure.storage.StorageCredentialsSharedAccessSignature
import com.microsoft.azure.storage.blob.CloudBlobContainer

import java.io.File
import java.net.URI

import kotlinx.coroutines.CompletableDeferred

object AzureStorageBlobHelper {
    private val TAG = AzureStorageBlobHelper::class.java.simpleName
    var mBlobErrorMsg: String? = null
    var containerUri: URI? = null
    var mStorageCred: StorageCredentials? = null
    var mCloudBlobContainer: CloudBlobContainer? = null
    private lateinit var mUploadFilePath: String

    fun getBlobErrorMsg(): String? {
        return mBlobErrorMsg
    }

    val azureBlobContainer: CloudBlobContainer?
        get() = mCloudBlobContainer

    fun initAzureBlobContainer(sasUri: String) {
        try {
            // Clearing first means a malformed or failing URI leaves no container from an earlier
            // call.
            resetBlobParams()
            val uriSplit = sasUri.split("?") //split a String by "?"
            // 'base?token' splits into 2 parts and passes. 'base' (1 part) or 'base?t?u' (3 parts)
            // is logged and rejected, and no error message is stored.
            if (uriSplit.size != 2) {
                debugLog(TAG, "Error sasUri:$sasUri")
                return
            }

            // Container URL: { uriSplit[0] is the left side string }
            // SasToken: { uriSplit[1] is right side.}
            // StorageCredentials should start with "?"
            containerUri = URI(uriSplit[0])
            val sasToken = "?" + uriSplit[1]
            mStorageCred = StorageCredentialsSharedAccessSignature(
                sasToken
            )
            mCloudBlobContainer = CloudBlobContainer(containerUri, mStorageCred)
            mUploadFilePath = Utility.getUploadFilePath("Upload")
            debugLog(TAG, "BLOB init finish mBlob:$mCloudBlobContainer")
        } catch (e: Exception) {
            debugLog(TAG, "initException: $e")
            mBlobErrorMsg = e.toString()
        }
    }

    private fun resetBlobParams() {
        containerUri = null
        mStorageCred = null
        mCloudBlobContainer = null
    }

    private fun uploadFileToBlob(uploadAzPath: String?, fileName: String?): Boolean {
        var res = false
        try {
            // Returns false, with no error message, when setup has not produced a container.
            if (mCloudBlobContainer != null) {
                // Get the full path of data to upload
                val localPath: String = mUploadFilePath + "/" + fileName
                debugLog(TAG, "start upload ")
                mCloudBlobContainer
                    ?.getBlockBlobReference(uploadAzPath + fileName)
                    ?.uploadFromFile(localPath)
                debugLog(TAG, " upload success")
                res = true
            }
        } catch (e: Exception) {
            debugLog(TAG, "Exception:$e")
            mBlobErrorMsg = e.toString()
        }
        return res
    }

    /**
     * Uploads the file to the blob container and deletes the local copy on success.
     */
    suspend fun startUploadFileThanDelete(
        uploadAzPath: String?,
        uploadFilePath: String?,
        uploadFileName: String?
    ): Boolean {
        // The deferred is completed before await, so await returns res at once. The upload itself
        // runs on the caller's thread.
        val defer = CompletableDeferred<Boolean>()
        val res = uploadFileToBlob(uploadAzPath, uploadFileName)
        debugLog(
            TAG,
            "(" + Thread.currentThread().id + ") azPath:" + uploadAzPath + " STARTres = " + res
        )
        if (res) {
            // The delete uses uploadFilePath, not the folder the upload read from. Both must name
            // the same file for the local copy to be removed.
            val file = File(uploadFilePath + "/" + uploadFileName)
            if (file.exists()) {
                file.delete()
            }
            defer.complete(true)
        } else {
            defer.complete(false)
            debugLog(TAG, "(" + Thread.currentThread().id + ") ENDres = " + res)
        }
        return defer.await()
    }

    fun uploadLogsToBlob(uploadAzPath: String?, fileName: String, isDeleteFile: Boolean) {
        try {
            if (mCloudBlobContainer != null) {
                // Get the full path of data to upload
                val localPath: String = mUploadFilePath + "/logs/" + fileName
                debugLog(TAG, "start upload ")
                mCloudBlobContainer
                    ?.getBlockBlobReference(uploadAzPath + fileName)
                    ?.uploadFromFile(localPath)
                debugLog(TAG, " upload success")
                if (isDeleteFile) {
                    val mFile = File(localPath)
                    if (mFile.exists()) {
                        mFile.delete()
                    }
                }
            }
        } catch (e: Exception) {
            // A failed upload is only recorded here, and the caller gets no result.
            debugLog(TAG, "Exception:$e")
            mBlobErrorMsg = e.toString()
        }
    }
}
