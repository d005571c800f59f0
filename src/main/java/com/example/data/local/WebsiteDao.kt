package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.example.data.model.WebsiteShortcut

import kotlinx.coroutines.flow.Flow

// Data Access Object for website shortcuts.
// Provides full CRUD as well as specialized queries (favorites, recent, folder streams).
@Dao
interface WebsiteDao {

    // ─── Flow-based observation ──────────────────────────────────────────────

    @Query("SELECT * FROM website_shortcuts ORDER BY pageIndex ASC, position ASC")
    fun getAllShortcuts(): Flow<List<WebsiteShortcut>>

    /**
     * Home holds the shortcuts in no folder; folders show on the home grid with theirs inside.
     * Rows are ordered by page first, then by position within the page.
     */
    @Query("SELECT * FROM website_shortcuts WHERE folderId IS NULL ORDER BY pageIndex ASC, position ASC")
    fun getShortcutsOnHome(): Flow<List<WebsiteShortcut>>

    // Shortcuts inside a specific folder
    @Query("SELECT * FROM website_shortcuts WHERE folderId = :folderId ORDER BY pageIndex ASC, position ASC")
    fun getShortcutsInFolder(folderId: Long): Flow<List<WebsiteShortcut>>

    // Favorites list sorted by last recently opened (or created)
    @Query("SELECT * FROM website_shortcuts WHERE isFavorite = 1 ORDER BY lastOpenedAt DESC, createdAt DESC")
    fun getFavorites(): Flow<List<WebsiteShortcut>>

    // Recently opened shortcut sequence
    @Query("SELECT * FROM website_shortcuts WHERE lastOpenedAt > 0 ORDER BY lastOpenedAt DESC LIMIT :limit")
    fun getRecentlyOpened(limit: Int = 10): Flow<List<WebsiteShortcut>>

    // ─── Suspending one-shot fetches ───────────────────────────────────────

    @Query("SELECT * FROM website_shortcuts WHERE id = :id")
    suspend fun getShortcutById(id: Long): WebsiteShortcut?

    @Query("SELECT * FROM website_shortcuts ORDER BY id ASC")
    suspend fun getAllShortcutsList(): List<WebsiteShortcut>

    /**
     * -1 for an empty page, so the first shortcut appended there gets position 0.
     */
    @Query("SELECT COALESCE(MAX(position), -1) FROM website_shortcuts WHERE pageIndex = :pageIndex")
    suspend fun getMaxPositionOnPage(pageIndex: Int): Int

    // ─── Mutations ─────────────────────────────────────────────────────────

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShortcut(shortcut: WebsiteShortcut): Long

    /**
     * REPLACE applies to each item, and the ids come back in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShortcuts(shortcuts: List<WebsiteShortcut>): List<Long>

    /**
     * Rows are matched by primary key, so a shortcut whose id is not in the table changes nothing.
     */
    @Update
    suspend fun updateShortcut(shortcut: WebsiteShortcut)

    @Delete
    suspend fun deleteShortcut(shortcut: WebsiteShortcut)

    @Query("DELETE FROM website_shortcuts WHERE id = :id")
    suspend fun deleteShortcutById(id: Long)

    /**
     * isFavorite is bound as 1 or 0.
     */
    @Query("UPDATE website_shortcuts SET isFavorite = :isFavorite WHERE id = :id")
    suspend fun setFavorite(id: Long, isFavorite: Boolean)

    /**
     * The default timestamp is taken at each call, and any value above 0 makes the row eligible
     * for getRecentlyOpened.
     */
    @Query("UPDATE website_shortcuts SET lastOpenedAt = :timestamp WHERE id = :id")
    suspend fun recordOpen(id: Long, timestamp: Long = System.currentTimeMillis())

    /**
     * Only rows are removed; icon files on disk are left for deleteIconFile.
     */
    @Query("DELETE FROM website_shortcuts")
    suspend fun clearAll()

    // Grid management queries
    @Query("UPDATE website_shortcuts SET pageIndex = :pageIndex, position = :position WHERE id = :id")
    suspend fun updatePosition(id: Long, pageIndex: Int, position: Int)

    /**
     * Passing null moves the shortcut out of any folder.
     */
    @Query("UPDATE website_shortcuts SET folderId = :folderId WHERE id = :id")
    suspend fun moveToFolder(id: Long, folderId: Long?)

    /**
     * Clears folderId for every member of the folder, while the shortcuts themselves stay.
     */
    @Query("UPDATE website_shortcuts SET folderId = NULL WHERE folderId = :folderId")
    suspend fun releaseFromFolder(folderId: Long)
}
