package com.example.data.repository

import android.os.Build
import com.example.data.local.FolderDao
import com.example.data.local.IconStorageManager
import com.example.data.local.PreferencesManager
import com.example.data.local.WebsiteDao
import com.example.data.model.Folder
import com.example.data.model.WebsiteShortcut
import com.example.data.network.OneSpaceApiService
import com.example.data.network.RegisterDeviceRequest
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class OneSpaceRepository(
    private val websiteDao: WebsiteDao,
    private val folderDao: FolderDao,
    private val preferencesManager: PreferencesManager
) {

    // --- Local Shortcut & Folder Management ---

    suspend fun addFolder(folder: Folder): Long {
        return folderDao.insertFolder(folder)
    }

    suspend fun deleteFolder(folder: Folder) {
        folderDao.deleteFolder(folder)
    }

    suspend fun addShortcut(name: String, url: String, iconPath: String?, pageIndex: Int, folderId: Long?): Long = withContext(Dispatchers.IO) {
        val cleanUrl = normalizeUrl(url)
        // Position comes from the clock, so it always falls in 0..9999; for example, 1700000012345
        // % 10000 gives 2345.
        val shortcut = WebsiteShortcut(
            name = name.trim(),
            realTimeUrl = cleanUrl,
            customIconPath = iconPath,
            pageIndex = pageIndex,
            folderId = folderId,
            position = (System.currentTimeMillis() % 10000).toInt()
        )
        websiteDao.insertShortcut(shortcut)
    }

    suspend fun deleteShortcut(shortcut: WebsiteShortcut) = withContext(Dispatchers.IO) {
        // The icon file is removed before the database row is deleted.
        IconStorageManager.deleteIconFile(shortcut.customIconPath)
        websiteDao.deleteShortcut(shortcut)
    }

    // --- Remote Registration & Synchronization ---

    suspend fun registerDeviceOnServer(phoneNumber: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Falls back to a random suffix when the device serial is empty
            val deviceIdentifier = "os-android-" + Build.SERIAL.ifEmpty {
                // take(12) of a UUID string keeps 8 hex digits, the first hyphen and 3 more hex
                // digits, for example "1b4e28ba-2fa1".
                UUID.randomUUID().toString().take(12)
            }
            val apiService = OneSpaceApiService.create()
            val response = apiService.registerDevice(
                RegisterDeviceRequest(
                    deviceId = deviceIdentifier,
                    deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
                    appVersion = "1.0",
                    phoneNumber = phoneNumber
                )
            )
            if (response.isSuccessful) {
                // Registration is stored only on a successful response, so a failed call leaves
                // the saved preferences unchanged.
                preferencesManager.setServerRegistration(phoneNumber, deviceIdentifier, isRegistered = true)
                Result.success(deviceIdentifier)
            } else {
                // Non-2xx responses become a failure that carries the HTTP status code.
                Result.failure(Exception("Server returned: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetches the remote layout for the given device and records the sync time when one is returned.
     */
    suspend fun fetchLayoutFromServer(deviceId: String): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val apiService = OneSpaceApiService.create()
            val response = apiService.fetchLayout(deviceId)
            if (response.isSuccessful) {
                val body = response.body()
                val layoutPayload = body?.layout
                // A missing body and a null layout are treated alike. The sync time is recorded
                // only when a layout is present.
                if (layoutPayload != null) {
                    preferencesManager.updateLastSyncTime(System.currentTimeMillis())
                    Result.success(1)
                } else {
                    Result.failure(Exception("No remote layout found or server error"))
                }
            } else {
                Result.failure(Exception("No remote layout found or server error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Backups ---

    /**
     * Transforms JSONArray representations back into database shortcuts & folders.
     */
    suspend fun restoreLauncherBackupJson(jsonString: String): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject(jsonString)
            // A missing "shortcuts" or "folders" key is read as an empty list. Text that is not a
            // JSON object throws and is returned as a failure.
            val shortcutsArray = json.optJSONArray("shortcuts") ?: JSONArray()
            val foldersArray = json.optJSONArray("folders") ?: JSONArray()

            // Restore Folders first
            for (i in 0 until foldersArray.length()) {
                // An element that is not a JSON object throws and ends the whole restore as a
                // failure.
                val folderJson = foldersArray.getJSONObject(i)
                val restoredFolder = Folder(
                    id = folderJson.optLong("id", 0L),
                    name = folderJson.optString("name", "Folder"),
                    pageIndex = folderJson.optInt("pageIndex", 0),
                    position = folderJson.optInt("position", 0),
                    colorHex = folderJson.optString("colorHex", "#3B82F6")
                )
                folderDao.insertFolder(restoredFolder)
            }

            // Restore Shortcuts
            var restoredCount = 0
            for (i in 0 until shortcutsArray.length()) {
                val shortcutJson = shortcutsArray.getJSONObject(i)
                // Restored shortcuts never carry a custom icon path. A folderId that is absent or
                // JSON null becomes null.
                val restoredShortcut = WebsiteShortcut(
                    id = shortcutJson.optLong("id", 0L),
                    name = shortcutJson.optString("name", "Website"),
                    realTimeUrl = shortcutJson.optString("url", "https://example.com"),
                    customIconPath = null,
                    pageIndex = shortcutJson.optInt("pageIndex", 0),
                    position = shortcutJson.optInt("position", 0),
                    folderId = if (shortcutJson.has("folderId") && !shortcutJson.isNull("folderId")) shortcutJson.getLong("folderId") else null,
                    isFavorite = shortcutJson.optBoolean("isFavorite", false)
                )
                websiteDao.insertShortcut(restoredShortcut)
                restoredCount++
            }
            // The count covers shortcuts only, not folders.
            Result.success(restoredCount)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
