/*
 * Implements FolderDao over the `folders` table with prepared SQLite statements on Room's
 * connection. Every read maps rows through queryFolders. getAllFolders is a Flow that Room re-runs
 * after any write to `folders`, while single reads and all writes go through performSuspending.
 * Whole-entity writes use the three statement adapters, which share bindFolder's column order.
 * Single-column updates and deletes by id use executeStatement with positional arguments.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.data.model.Folder
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written by hand in the shape Room 2.7 generates, running each @Query of FolderDao.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
class FolderDao_Impl(
  __db: RoomDatabase,
) : FolderDao {
  private val __db: RoomDatabase = __db

  /**
   * nullif(?, 0) binds an id of 0 as NULL, so a new key is generated; a nonzero id overwrites the
   * row with that id under the REPLACE rule. For example, Folder(id = 0) becomes a new row, while
   * Folder(id = 7) rewrites row 7 if it exists.
   */
  private val __insertAdapterOfFolder: EntityInsertAdapter<Folder> = object : EntityInsertAdapter<Folder>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `folders` (`id`,`name`,`pageIndex`,`position`,`colorHex`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Folder) {
      bindFolder(statement, entity)
    }
  }

  private val __deleteAdapterOfFolder: EntityDeleteOrUpdateAdapter<Folder> = object : EntityDeleteOrUpdateAdapter<Folder>() {
    protected override fun createQuery(): String = "DELETE FROM `folders` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Folder) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Matches on the entity's id. If no row has it, nothing changes, and a constraint conflict
   * aborts the statement with an error.
   */
  private val __updateAdapterOfFolder: EntityDeleteOrUpdateAdapter<Folder> = object : EntityDeleteOrUpdateAdapter<Folder>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `folders` SET `id` = ?,`name` = ?,`pageIndex` = ?,`position` = ?,`colorHex` = ?,`createdAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Folder) {
      bindFolder(statement, entity)
      // Position 7 is the WHERE id. The same id also fills SET `id` at position 1, so the key
      // stays the same.
      statement.bindLong(7, entity.id)
    }
  }

  /**
   * Positions 1 to 6 follow the column list of both the insert and the update SQL, so adding or
   * reordering a column means changing both queries and this method together.
   */
  private fun bindFolder(statement: SQLiteStatement, entity: Folder) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.pageIndex.toLong())
    statement.bindLong(4, entity.position.toLong())
    statement.bindText(5, entity.colorHex)
    statement.bindLong(6, entity.createdAt)
  }

  /**
   * Binds args in order, resolves each column index by name once, then steps through every row
   * building a Folder; no rows give an empty list.
   */
  private fun queryFolders(_connection: SQLiteConnection, _sql: String, vararg args: Any?): List<Folder> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bindArgs(_stmt, args)
      // getColumnIndexOrThrow fails when the result lacks a column, so only queries returning all
      // six folder columns can be mapped here.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPageIndex: Int = getColumnIndexOrThrow(_stmt, "pageIndex")
      val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
      val _columnIndexOfColorHex: Int = getColumnIndexOrThrow(_stmt, "colorHex")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _result: MutableList<Folder> = mutableListOf()
      while (_stmt.step()) {
        _result.add(Folder(
          id = _stmt.getLong(_columnIndexOfId),
          name = _stmt.getText(_columnIndexOfName),
          pageIndex = _stmt.getLong(_columnIndexOfPageIndex).toInt(),
          position = _stmt.getLong(_columnIndexOfPosition).toInt(),
          colorHex = _stmt.getText(_columnIndexOfColorHex),
          createdAt = _stmt.getLong(_columnIndexOfCreatedAt)
        ))
      }
      return _result
    } finally {
      // Closing in finally releases the statement even when binding or reading throws.
      _stmt.close()
    }
  }

  /**
   * Runs outside a transaction (false) and re-emits after any write to `folders`. Rows are sorted
   * by page, then by position within a page.
   */
  public override fun getAllFolders(): Flow<List<Folder>> = createFlow(__db, false, arrayOf("folders")) { _connection ->
    queryFolders(_connection, "SELECT * FROM folders ORDER BY pageIndex ASC, position ASC")
  }

  /**
   * A read-only lookup without a transaction; firstOrNull turns no match into null.
   */
  public override suspend fun getFolderById(id: Long): Folder? = performSuspending(__db, true, false) { _connection ->
    queryFolders(_connection, "SELECT * FROM folders WHERE id = ?", id).firstOrNull()
  }

  /**
   * Runs in a write transaction and returns the row id, newly generated when folder.id was 0.
   */
  public override suspend fun insertFolder(folder: Folder): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFolder.insertAndReturnId(_connection, folder)
  }

  /**
   * All folders go in one transaction; the ids come back in the list's order.
   */
  public override suspend fun insertFolders(folders: List<Folder>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFolder.insertAndReturnIdsList(_connection, folders)
  }

  /**
   * Rewrites every column of the row whose id matches folder.id.
   */
  public override suspend fun updateFolder(folder: Folder): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFolder.handle(_connection, folder)
  }

  /**
   * Only folder.id is bound, so the other fields need not match the stored row.
   */
  public override suspend fun deleteFolder(folder: Folder): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfFolder.handle(_connection, folder)
  }

  public override suspend fun deleteFolderById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "DELETE FROM folders WHERE id = ?", id)
  }

  /**
   * Moves one folder without touching its other columns; bindArgs binds the two Ints as Longs.
   */
  public override suspend fun updatePosition(id: Long, pageIndex: Int, position: Int): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "UPDATE folders SET pageIndex = ?, position = ? WHERE id = ?", pageIndex, position, id)
  }

  /**
   * Deletes every folder; the Flow from getAllFolders then emits an empty list.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "DELETE FROM folders")
  }

  public companion object {
    /**
     * Empty, since every folder column maps straight to a Long, Int or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
