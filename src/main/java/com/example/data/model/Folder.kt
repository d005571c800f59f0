/*
 * Room entity for one row of the "folders" table, placing a named, colored folder on a launcher
 * page by page index and grid position.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "folders")
data class Folder(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val name: String,
    val pageIndex: Int = 0,
    val position: Int = 0, // Grid position within the page
    val colorHex: String = "#3B82F6",
    val createdAt: Long = System.currentTimeMillis()
)
