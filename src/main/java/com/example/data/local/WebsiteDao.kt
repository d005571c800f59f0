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

    @Query("SELECT * FROM website_shortcuts ORDER BY page_index ASC, position ASC")
    fun getAllShortcuts(): Flow<List<WebsiteShortcut>>

    /**
     * Booleans are stored as 0 or 1, so the filter compares with 1. Rows are ordered by page
     * first, then by position within the page.
     */
    @Query("SELECT * FROM website_shortcuts WHERE show_on_home = 1 ORDER BY page_index ASC, position ASC")
    fun getShortcutsOnHome(): Flow<List<WebsiteShortcut>>

    // Shortcuts inside a specific folder
    @Query("SELECT * FROM website_shortcuts WHERE folder_id = :folderId ORDER BY page_index ASC, position ASC")
    fun getShortcutsInFolder(folderId: Long): Flow<List<WebsiteShortcut>>

    // Favorites list sorted by last recently opened (or created)
    @Query("SELECT * FROM website_shortcuts WHERE is_favorite = 1 ORDER BY last_opened_at DESC, created_at DESC")
    fun getFavorites(): Flow<List<WebsiteShortcut>>

    // Recently opened shortcut sequence
    @Query("SELECT * FROM website_shortcuts WHERE last_opened_at > 0 ORDER BY last_opened_at DESC LIMIT :limit")
    fun getRecentlyOpened(limit: Int = 10): Flow<List<WebsiteShortcut>>

    // ─── Suspending one-shot fetches ───────────────────────────────────────

    @Query("SELECT * FROM website_shortcuts WHERE id = :id")
    suspend fun getShortcutById(id: Long): WebsiteShortcut?

    @Query("SELECT * FROM website_shortcuts ORDER BY id ASC")
    suspend fun getAllShortcutsList(): List<WebsiteShortcut>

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
    @Query("UPDATE website_shortcuts SET is_favorite = :isFavorite WHERE id = :id")
    suspend fun setFavorite(id: Long, isFavorite: Boolean)

    /**
     * The default timestamp is taken at each call, and any value above 0 makes the row eligible
     * for getRecentlyOpened.
     */
    @Query("UPDATE website_shortcuts SET last_opened_at = :timestamp WHERE id = :id")
    suspend fun recordOpen(id: Long, timestamp: Long = System.currentTimeMillis())

    /**
     * Only rows are removed; icon files on disk are left for deleteIconFile.
     */
    @Query("DELETE FROM website_shortcuts")
    suspend fun clearAll()

    // Grid management queries
    @Query("UPDATE website_shortcuts SET page_index = :pageIndex, position = :position WHERE id = :id")
    suspend fun updatePosition(id: Long, pageIndex: Int, position: Int)

    /**
     * Passing null moves the shortcut out of any folder.
     */
    @Query("UPDATE website_shortcuts SET folder_id = :folderId WHERE id = :id")
    suspend fun moveToFolder(id: Long, folderId: Long?)

    /**
     * Clears folder_id for every member of the folder, while the shortcuts themselves stay.
     */
    @Query("UPDATE website_shortcuts SET folder_id = NULL WHERE folder_id = :folderId")
    suspend fun releaseFromFolder(folderId: Long)
}
