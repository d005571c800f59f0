/*
 * Reads and writes the folders table. One query streams all folders ordered by page, then by
 * position, and the rest are one-shot suspend calls for single lookups, inserts, updates and
 * deletes.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.Folder
import kotlinx.coroutines.flow.Flow

@Dao
interface FolderDao {
    @Query("SELECT * FROM folders ORDER BY pageIndex ASC, position ASC")
    fun getAllFolders(): Flow<List<Folder>>

    @Query("SELECT * FROM folders WHERE id = :id")
    suspend fun getFolderById(id: Long): Folder?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFolder(folder: Folder): Long

    /**
     * REPLACE on an existing id deletes the old row and inserts the new one. The returned list
     * holds one row id per input folder, in input order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFolders(folders: List<Folder>): List<Long>

    @Update
    suspend fun updateFolder(folder: Folder)

    @Delete
    suspend fun deleteFolder(folder: Folder)

    @Query("DELETE FROM folders WHERE id = :id")
    suspend fun deleteFolderById(id: Long)

    @Query("UPDATE folders SET pageIndex = :pageIndex, position = :position WHERE id = :id")
    suspend fun updatePosition(id: Long, pageIndex: Int, position: Int)

    @Query("DELETE FROM folders")
    suspend fun clearAll()
}
