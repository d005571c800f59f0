/*
 * Gathers the launcher's data work behind one class: Room DAOs for shortcuts, folders and vault
 * credentials, a preferences manager for settings, and a network API for device registration and
 * layout sync. Reads are exposed as Flows taken straight from the DAOs, while most writes switch
 * to the IO dispatcher and return an id or a Result. Vault usernames and passwords pass through
 * the Keystore encryption manager before they reach the vault table, and are decrypted only on
 * request. Backups query the shortcut and folder tables into one JSON string. That string is both
 * restored locally and pushed to the server, and a pulled layout is turned back into the same JSON
 * and restored the same way.
 */
package com.example.data.repository

import android.content.Context
import android.net.Uri
import android.os.Build
import com.example.data.local.AppDatabase
import com.example.data.local.FolderDao
import com.example.data.local.IconStorageManager
import com.example.data.local.PreferencesManager
import com.example.data.local.VaultDao
import com.example.data.local.WebsiteDao
import com.example.data.model.Folder
import com.example.data.model.LauncherPreferences
import com.example.data.model.VaultCredential
import com.example.data.model.WebsiteShortcut
import com.example.data.network.OneSpaceApiService
import com.example.data.network.RegisterDeviceRequest
import com.example.data.network.SyncLayoutRequest
import com.example.data.security.KeystoreEncryptionManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The database and preferences manager default to instances built from the context, so other
 * instances can be passed in. The three DAOs below are fetched once, when the object is
 * constructed.
 */
class OneSpaceRepository(
    private val context: Context,
    private val database: AppDatabase = AppDatabase.getInstance(context),
    private val preferencesManager: PreferencesManager = PreferencesManager(context)
) {

    private val websiteDao: WebsiteDao = database.websiteDao()
    private val folderDao: FolderDao = database.folderDao()
    private val vaultDao: VaultDao = database.vaultDao()

    // =========================================================
    // 1. SHORTCUTS
    // =========================================================
    val allShortcuts: Flow<List<WebsiteShortcut>> = websiteDao.getAllShortcuts()
    val homeShortcuts: Flow<List<WebsiteShortcut>> = websiteDao.getShortcutsOnHome()
    val favorites: Flow<List<WebsiteShortcut>> = websiteDao.getFavorites()
    /**
     * The DAO receives 8 as the argument of its recently-opened query; the number is fixed here
     * and nowhere else in this class.
     */
    val recentlyOpened: Flow<List<WebsiteShortcut>> = websiteDao.getRecentlyOpened(8)

    fun getShortcutsInFolder(folderId: Long): Flow<List<WebsiteShortcut>> = websiteDao.getShortcutsInFolder(folderId)

    suspend fun getShortcutById(id: Long): WebsiteShortcut? = websiteDao.getShortcutById(id)

    /**
     * Passes on IconStorageManager's result as it is, null included; a non-null path is the value
     * addShortcut stores as customIconPath.
     */
    suspend fun saveIconFromUri(uri: Uri): String? = IconStorageManager.saveIconFromUri(context, uri)

    suspend fun generateFallbackIcon(name: String, colorInt: Int): String =
        IconStorageManager.generateFallbackLetterIcon(context, name, colorInt)

    /**
     * Normalizes the URL, trims the name, and places the shortcut one slot after the highest
     * position already on the target page. It returns the id that the DAO's insert returns.
     */
    suspend fun addShortcut(
        name: String,
        url: String,
        iconPath: String?,
        folderId: Long? = null,
        pageIndex: Int = 0
    ): Long = withContext(Dispatchers.IO) {
        val normalizedUrl = normalizeUrl(url)
        // Reading the max and inserting are two separate DAO calls, so the slot is one past
        // whatever is largest at the moment of the read. For example, a page whose max position is
        // 4 gives the new shortcut position 5.
        val position = websiteDao.getMaxPositionOnPage(pageIndex) + 1
        val shortcut = WebsiteShortcut(
            name = name.trim(),
            url = normalizedUrl,
            customIconPath = iconPath,
            pageIndex = pageIndex,
            position = position,
            folderId = folderId
        )
        websiteDao.insertShortcut(shortcut)
    }

    suspend fun updateShortcut(shortcut: WebsiteShortcut): Unit = withContext(Dispatchers.IO) {
        // The timestamp is set on a copy, so the row gets the new updatedAt while the caller's
        // object keeps its old one.
        websiteDao.updateShortcut(shortcut.copy(updatedAt = System.currentTimeMillis()))
    }

    suspend fun deleteShortcut(shortcut: WebsiteShortcut): Unit = withContext(Dispatchers.IO) {
        // The icon file goes before the row is deleted; a shortcut with no custom icon path skips
        // this step.
        shortcut.customIconPath?.let { IconStorageManager.deleteIconFile(it) }
        websiteDao.deleteShortcut(shortcut)
    }

    suspend fun setFavorite(shortcutId: Long, isFavorite: Boolean): Unit = withContext(Dispatchers.IO) {
        websiteDao.setFavorite(shortcutId, isFavorite)
    }

    suspend fun moveShortcutToFolder(shortcutId: Long, folderId: Long?): Unit = withContext(Dispatchers.IO) {
        // folderId is nullable and is handed to the DAO unchanged.
        websiteDao.moveToFolder(shortcutId, folderId)
    }

    suspend fun recordShortcutOpen(shortcutId: Long): Unit = withContext(Dispatchers.IO) {
        websiteDao.recordOpen(shortcutId)
    }

    // =========================================================
    // 2. FOLDERS
    // =========================================================
    val folders: Flow<List<Folder>> = folderDao.getAllFolders()

    /**
     * Position is not passed, so the Folder default applies, unlike addShortcut, which computes
     * one. The defaults are color #3B82F6 and page 0.
     */
    suspend fun createFolder(name: String, colorHex: String = "#3B82F6", pageIndex: Int = 0): Long =
        withContext(Dispatchers.IO) {
            folderDao.insertFolder(
                Folder(
                    name = name.trim(),
                    pageIndex = pageIndex,
                    colorHex = colorHex
                )
            )
        }

    suspend fun addFolder(folder: Folder): Long {
        // Inserts the folder exactly as given, id and position included, without the trimming or
        // defaults that createFolder applies.
        return folderDao.insertFolder(folder)
    }

    suspend fun updateFolder(folder: Folder): Unit = withContext(Dispatchers.IO) {
        folderDao.updateFolder(folder)
    }

    suspend fun deleteFolder(folderId: Long): Unit = withContext(Dispatchers.IO) {
        // Release the folder's shortcuts before deleting it
        websiteDao.releaseFromFolder(folderId)
        // Runs only after releaseFromFolder, so the folder's shortcuts are detached before its id
        // disappears.
        folderDao.deleteFolderById(folderId)
    }

    // =========================================================
    // 3. PASSWORD VAULT
    // =========================================================
    val allCredentials: Flow<List<VaultCredential>> = vaultDao.getAllCredentials()

    fun getCredentialsForDomain(domain: String): Flow<List<VaultCredential>> = vaultDao.getCredentialsForDomain(domain)

    fun searchCredentials(query: String): Flow<List<VaultCredential>> = vaultDao.searchCredentials(query)

    suspend fun saveCredential(
        domain: String,
        accountLabel: String,
        username: String,
        password: String,
        note: String? = null,
        existingId: Long? = null
    ): Long = withContext(Dispatchers.IO) {
        // Cleaning the domain first means a full URL and a bare host for the same site are saved
        // under the same approvedDomain.
        val cleanDomain = extractCleanDomain(domain)
        // Each encrypt call returns its own iv and ciphertext pair, and decryption needs both
        // halves of the pair.
        val encPassword = KeystoreEncryptionManager.encrypt(password)
        val encUsername = KeystoreEncryptionManager.encrypt(username)

        val credential = VaultCredential(
            id = existingId ?: 0,
            approvedDomain = cleanDomain,
            accountLabel = if (accountLabel.isBlank()) username else accountLabel.trim(),
            // The username keeps its own iv in front of its ciphertext, so no two texts are
            // encrypted under one key with the same iv; the iv field is the password's.
            encryptedUsername = encUsername.iv + ":" + encUsername.ciphertext,
            encryptedPassword = encPassword.ciphertext,
            iv = encPassword.iv,
            note = note?.trim(),
            updatedAt = System.currentTimeMillis()
        )
        // With existingId set, the inserted row carries that id; without it, 0 is passed as the
        // id.
        vaultDao.insertCredential(credential)
    }

    suspend fun deleteCredential(credential: VaultCredential): Unit = withContext(Dispatchers.IO) {
        vaultDao.deleteCredential(credential)
    }

    suspend fun deleteCredentialById(id: Long): Unit = withContext(Dispatchers.IO) {
        vaultDao.deleteCredentialById(id)
    }

    fun decryptPassword(credential: VaultCredential): String {
        // Uses the row's iv field, which holds the password's iv only; the username's iv travels
        // inside encryptedUsername instead.
        return KeystoreEncryptionManager.decrypt(credential.encryptedPassword, credential.iv)
    }

    fun decryptUsername(credential: VaultCredential): String {
        return try {
            // Splits at the first colon only, so colons in the ciphertext part survive. A value
            // with no colon yields a one-element list, the destructuring throws, and the catch
            // returns the stored text.
            val (usernameIv, ciphertext) = credential.encryptedUsername.split(":", limit = 2)
            val decrypted = KeystoreEncryptionManager.decrypt(ciphertext, usernameIv)
            // An empty decryption result also returns the stored iv:ciphertext string rather than
            // an empty username.
            if (decrypted.isNotEmpty()) decrypted else credential.encryptedUsername
        } catch (e: Exception) {
            credential.encryptedUsername
        }
    }

    // =========================================================
    // 4. SETTINGS & THEME
    // =========================================================
    val preferences: Flow<LauncherPreferences> = preferencesManager.preferencesFlow

    /**
     * Each of these setters forwards one value to PreferencesManager without checking it;
     * setFirstRunCompleted always passes true.
     */
    suspend fun updateThemeMode(mode: String) { preferencesManager.setThemeMode(mode) }
    suspend fun updateGridColumns(cols: Int) { preferencesManager.setGridColumns(cols) }
    suspend fun updateIconSize(size: String) { preferencesManager.setIconSize(size) }
    suspend fun updateShowWebsiteNames(show: Boolean) { preferencesManager.setShowWebsiteNames(show) }
    suspend fun updateVaultAutoLockSeconds(sec: Int) { preferencesManager.setVaultAutoLockSeconds(sec) }
    suspend fun updateLockVaultOnBackground(lock: Boolean) { preferencesManager.setLockVaultOnBackground(lock) }
    suspend fun updateRequireAuthToOpenVault(req: Boolean) { preferencesManager.setRequireAuthToOpenVault(req) }
    suspend fun setFirstRunCompleted() { preferencesManager.setFirstRunCompleted(true) }
    suspend fun updateDefaultDesktopMode(desktop: Boolean) { preferencesManager.setDefaultDesktopMode(desktop) }
    suspend fun updateEnableJavaScript(enable: Boolean) { preferencesManager.setEnableJavaScript(enable) }

    // =========================================================
    // 5. LOCAL BACKUP (Export / Restore JSON)
    // =========================================================
    suspend fun exportLauncherBackupJson(): String = withContext(Dispatchers.IO) {
        // The version, appName, timestamp and note are header fields only;
        // restoreLauncherBackupJson reads just the shortcuts and folders arrays.
        val rootJson = JSONObject()
        rootJson.put("version", 1)
        rootJson.put("appName", "One Space")
        rootJson.put("timestamp", System.currentTimeMillis())
        rootJson.put("note", "One Space Launcher Layout Backup. Passwords are hardware Keystore-encrypted and excluded from plaintext export.")

        // Shortcuts array
        val shortcutsArray = JSONArray()
        // Reads the tables with raw SQL through the open helper instead of the DAOs. The column
        // order in each SELECT fixes the cursor indexes used below.
        val db = database.openHelper.writableDatabase
        // Seven columns are exported. Icon paths, timestamps and open statistics are left out, so
        // a restore brings shortcuts back without custom icons or usage history.
        val cursor = db.query("SELECT id, name, url, pageIndex, position, folderId, isFavorite FROM website_shortcuts")
        while (cursor.moveToNext()) {
            val obj = JSONObject()
            obj.put("id", cursor.getLong(0))
            obj.put("name", cursor.getString(1))
            obj.put("url", cursor.getString(2))
            obj.put("pageIndex", cursor.getInt(3))
            obj.put("position", cursor.getInt(4))
            // The key is written only for a non-null folder, and restore reads a missing key as no
            // folder.
            if (!cursor.isNull(5)) {
                obj.put("folderId", cursor.getLong(5))
            }
            // The flag is stored as an integer: 1 becomes true and any other value becomes false.
            obj.put("isFavorite", cursor.getInt(6) == 1)
            shortcutsArray.put(obj)
        }
        cursor.close()
        rootJson.put("shortcuts", shortcutsArray)

        // Folders array
        val foldersArray = JSONArray()
        // Folder rows keep their ids so the folderId values in the exported shortcuts still point
        // at them after a restore.
        val cursorFolders = db.query("SELECT id, name, pageIndex, position, colorHex FROM folders")
        while (cursorFolders.moveToNext()) {
            val obj = JSONObject()
            obj.put("id", cursorFolders.getLong(0))
            obj.put("name", cursorFolders.getString(1))
            obj.put("pageIndex", cursorFolders.getInt(2))
            obj.put("position", cursorFolders.getInt(3))
            obj.put("colorHex", cursorFolders.getString(4))
            foldersArray.put(obj)
        }
        cursorFolders.close()
        rootJson.put("folders", foldersArray)

        // Pretty-printed with an indent of 2 spaces.
        rootJson.toString(2)
    }

    suspend fun restoreLauncherBackupJson(jsonString: String): Result<Int> = withContext(Dispatchers.IO) {
        // Missing arrays count as empty, so an input of {} restores nothing and succeeds with 0. A
        // missing required key or a malformed value throws inside the try and becomes a failure.
        // Rows inserted before that point are not undone by this method.
        try {
            val rootJson = JSONObject(jsonString)
            
            val shortcutsArray = rootJson.optJSONArray("shortcuts") ?: JSONArray()
            val foldersArray = rootJson.optJSONArray("folders") ?: JSONArray()

            // Insert folders before shortcuts
            for (i in 0 until foldersArray.length()) {
                val f = foldersArray.getJSONObject(i)
                val folder = Folder(
                    id = f.getLong("id"),
                    name = f.getString("name"),
                    pageIndex = f.getInt("pageIndex"),
                    position = f.getInt("position"),
                    colorHex = f.getString("colorHex")
                )
                // Inserted with the id from the backup, so the shortcuts below can refer to it.
                folderDao.insertFolder(folder)
            }

            // Insert Shortcuts
            var restoredCount = 0
            for (i in 0 until shortcutsArray.length()) {
                val s = shortcutsArray.getJSONObject(i)
                val shortcut = WebsiteShortcut(
                    id = s.getLong("id"),
                    name = s.getString("name"),
                    url = s.getString("url"),
                    customIconPath = null,
                    pageIndex = s.getInt("pageIndex"),
                    position = s.getInt("position"),
                    folderId = if (s.has("folderId")) s.getLong("folderId") else null,
                    isFavorite = s.optBoolean("isFavorite", false)
                )
                // customIconPath is null because the export holds no icon paths. restoredCount
                // counts shortcuts only, not folders.
                websiteDao.insertShortcut(shortcut)
                restoredCount++
            }

            Result.success(restoredCount)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    // =========================================================
    // 6. REMOTE SYNC (Device Registration & Layout Push/Pull)
    // =========================================================
    suspend fun registerDeviceOnServer(phoneNumber: String): Result<String> = withContext(Dispatchers.IO) {
        // Builds a device id and sends it with the make, model and phone number. Registration is
        // saved only when the server answers with a success status, and the same id is returned.
        try {
            // Falls back to a random suffix when the device serial is empty or unknown (always
            // unknown from Android 8 on)
            val deviceIdentifier = "os-android-" + Build.SERIAL.takeUnless { it == Build.UNKNOWN }.orEmpty().ifEmpty {
                // Takes the first 12 characters of a random UUID, so each call without a serial
                // makes a new id, such as os-android- followed by 12 characters. Only the id
                // stored on success persists.
                UUID.randomUUID().toString().take(12)
            }
            // A new API service is created on every call, here and in the sync methods below.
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
                preferencesManager.setServerRegistration(phoneNumber, deviceIdentifier, registered = true)
                Result.success(deviceIdentifier)
            } else {
                // A non-success HTTP status becomes a failure carrying the status code; thrown
                // network errors end in the catch.
                Result.failure(Exception("Server returned: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Exports the local backup, parses it back into a map, and sends it under the stored device
     * id. The last sync time is updated only when the server answers with success.
     */
    suspend fun pushLayoutToServer(): Result<String> = withContext(Dispatchers.IO) {
        try {
            val backupJsonStr = exportLauncherBackupJson()
            // The backup goes as JSON values, so its shortcuts and folders stay arrays that
            // fetchLayoutFromServer can restore.
            val mapType = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
            // The !! turns a null parse into an exception, which the catch returns as a failure.
            // In an untyped map, Moshi reads JSON numbers as Double values, so ids and positions
            // are sent as Doubles.
            val layoutMap = Moshi.Builder().build().adapter<Map<String, Any>>(mapType).fromJson(backupJsonStr)!!

            val api = OneSpaceApiService.create()
            // The id saved by registerDeviceOnServer, so the layout is kept under this device.
            val deviceId = preferencesManager.preferencesFlow.first().deviceId
            val request = SyncLayoutRequest(deviceId, layoutMap)
            val response = api.syncLayout(request)
            
            if (response.isSuccessful) {
                // Stamped only after a successful push; a failed push leaves the previous sync
                // time.
                preferencesManager.updateLastSyncTime(System.currentTimeMillis())
                Result.success("Synchronized")
            } else {
                Result.failure(Exception("Server status: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Pulls the layout stored for deviceId and restores it through the same path as a local JSON
     * backup, so restore's rules on ids and missing keys apply.
     */
    suspend fun fetchLayoutFromServer(deviceId: String): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val api = OneSpaceApiService.create()
            val response = api.fetchLayout(deviceId)
            // Both the HTTP status and the body's success flag must hold. A success status with
            // success false or no body takes the failure branch with the status code.
            if (response.isSuccessful && response.body()?.success == true) {
                val layout = response.body()?.layout
                // A successful response with no layout changes nothing and reports 0 restored.
                if (layout != null) {
                    // JSONObject(Map) wraps the nested lists and maps as JSON arrays and objects.
                    // Returns restoreLauncherBackupJson's Result directly, including its failure.
                    return@withContext restoreLauncherBackupJson(JSONObject(layout).toString())
                }
                Result.success(0)
            } else {
                Result.failure(Exception("Could not pull layout: " + response.code()))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Makes the server's website list the full set of local shortcuts. Local rows whose id is
     * absent from the list are deleted, and each listed site is written with its server id on page
     * 0 outside any folder. Example: local ids {1,2,3} and server ids {2,4} delete 1 and 3,
     * rewrite 2 and add 4. An empty list from a successful response deletes every local shortcut.
     */
    suspend fun syncManagedWebsitesFromServer(): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val api = OneSpaceApiService.create()
            val response = api.syncManagedWebsites()
            
            if (response.isSuccessful && response.body()?.success == true) {
                val syncList = response.body()?.websites ?: emptyList()
                
                // Index local shortcuts by ID to keep their favorite flag and open stats
                val allLocalShortcuts = websiteDao.getAllShortcutsList()
                val localMapById = allLocalShortcuts.associateBy { it.id }
                
                // Track incoming IDs
                val incomingIds = syncList.map { it.id }.toSet()
                
                // Delete items on local database which were NOT found on remote server anymore
                allLocalShortcuts.forEach { localShortcut ->
                    if (!incomingIds.contains(localShortcut.id)) {
                        // Deleted by id, one at a time and before the upserts; unlike
                        // deleteShortcut, this does not remove icon files.
                        websiteDao.deleteShortcutById(localShortcut.id)
                    }
                }

                // Now add/update Synced Items
                val upserts = syncList.mapIndexed { index, dto ->
                    val existingLocal = localMapById[dto.id]
                    // display_order wins when present; otherwise the list index is used, so the
                    // third site without an order gets position 2. An existing local id keeps its
                    // favorite flag, creation time and open statistics.
                    WebsiteShortcut(
                        id = dto.id,
                        name = dto.name.trim(),
                        url = normalizeUrl(dto.url),
                        customIconPath = dto.icon_url,
                        pageIndex = 0,
                        position = dto.display_order ?: index,
                        folderId = null,
                        isFavorite = existingLocal?.isFavorite ?: false,
                        createdAt = existingLocal?.createdAt ?: System.currentTimeMillis(),
                        updatedAt = System.currentTimeMillis(),
                        lastOpenedAt = existingLocal?.lastOpenedAt,
                        openCount = existingLocal?.openCount ?: 0
                    )
                }
                
                if (upserts.isNotEmpty()) {
                    // All synced sites are written in one batch call; an empty list skips the
                    // call.
                    websiteDao.insertShortcuts(upserts)
                }
                
                // Stamped even when the server list is empty.
                preferencesManager.updateLastSyncTime(System.currentTimeMillis())
                // Reports the size of the server list, not the number of rows deleted or changed.
                Result.success(syncList.size)
            } else {
                Result.failure(Exception("Server returned: " + response.code()))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // =========================================================
    // UTILITIES
    // =========================================================
    companion object {
        /**
         * Normalizes URLs: Prepend https:// if scheme is absent.
         */
        fun normalizeUrl(input: String): String {
            var str = input.trim()
            if (!str.startsWith("http://") && !str.startsWith("https://")) {
                str = "https://$str"
            }
            return str
        }

        /**
         * Clean host domain extraction.
         * Examples:
         * - "https://www.google.com/search" -> "google.com"
         * - "youtube.com" -> "youtube.com"
         * - "http://pinterest.in" -> "pinterest.in"
         */
        fun extractCleanDomain(urlOrDomain: String): String {
            var str = urlOrDomain.trim().lowercase()
            if (str.startsWith("https://")) str = str.removePrefix("https://")
            if (str.startsWith("http://")) str = str.removePrefix("http://")
            if (str.startsWith("www.")) str = str.removePrefix("www.")
            
            // Strip trailing paths
            val firstSlash = str.indexOf('/')
            if (firstSlash != -1) {
                // The path is cut before the port, so a colon inside a path can no longer cut the
                // host short.
                str = str.substring(0, firstSlash)
            }
            
            // Strip port
            val colon = str.indexOf(':')
            if (colon != -1) {
                str = str.substring(0, colon)
            }
            
            return if (str.isEmpty()) "website" else str
        }
    }
}
