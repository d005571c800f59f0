/*
 * Room entity with one saved website shortcut per row, holding its grid placement, optional
 * folder, favorite flag and open statistics.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a key on insert; both timestamps default to when the object is
 * built.
 */
@Entity(tableName = "website_shortcuts")
data class WebsiteShortcut(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val url: String,
    val customIconPath: String?,
    val pageIndex: Int = 0,         // Grid page index
    val position: Int = 0,          // Grid cell position on page
    val folderId: Long? = null,
    val isFavorite: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val lastOpenedAt: Long? = null,
    val openCount: Int = 0
)
