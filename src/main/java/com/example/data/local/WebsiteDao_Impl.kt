/*
 * Implements WebsiteDao over `website_shortcuts`, which places launcher shortcuts by page and
 * position and can put each one inside a folder. Every read maps rows through queryShortcuts. List
 * reads are Flows that Room re-runs after any write to the table, while suspend reads and all
 * writes go through performSuspending. Whole-entity writes use the three adapters that share
 * bindShortcut. Single-column changes use executeStatement, which, with bindArgs, is defined here
 * and also used by the folder and vault implementations.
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
import com.example.data.model.WebsiteShortcut
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written by hand in the shape Room 2.7 generates, running each @Query of WebsiteDao.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
class WebsiteDao_Impl(
  __db: RoomDatabase,
) : WebsiteDao {
  private val __db: RoomDatabase = __db

  /**
   * An id of 0 is bound as NULL through nullif, so a new key is generated; any other id overwrites
   * that row under REPLACE. Twelve columns take twelve placeholders, in bindShortcut's order.
   */
  private val __insertAdapterOfWebsiteShortcut: EntityInsertAdapter<WebsiteShortcut> = object : EntityInsertAdapter<WebsiteShortcut>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `website_shortcuts` (`id`,`name`,`url`,`customIconPath`,`pageIndex`,`position`,`folderId`,`isFavorite`,`createdAt`,`updatedAt`,`lastOpenedAt`,`openCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: WebsiteShortcut) {
      bindShortcut(statement, entity)
    }
  }

  private val __deleteAdapterOfWebsiteShortcut: EntityDeleteOrUpdateAdapter<WebsiteShortcut> = object : EntityDeleteOrUpdateAdapter<WebsiteShortcut>() {
    protected override fun createQuery(): String = "DELETE FROM `website_shortcuts` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: WebsiteShortcut) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Fails with an error on a constraint conflict; if no row has the id, nothing changes.
   */
  private val __updateAdapterOfWebsiteShortcut: EntityDeleteOrUpdateAdapter<WebsiteShortcut> = object : EntityDeleteOrUpdateAdapter<WebsiteShortcut>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `website_shortcuts` SET `id` = ?,`name` = ?,`url` = ?,`customIconPath` = ?,`pageIndex` = ?,`position` = ?,`folderId` = ?,`isFavorite` = ?,`createdAt` = ?,`updatedAt` = ?,`lastOpenedAt` = ?,`openCount` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: WebsiteShortcut) {
      bindShortcut(statement, entity)
      // Position 13 is the WHERE id, after the twelve SET values.
      statement.bindLong(13, entity.id)
    }
  }

  /**
   * Positions 1 to 12 follow both column lists. customIconPath, folderId and lastOpenedAt are
   * bound as NULL when absent, mirroring how queryShortcuts reads them back.
   */
  private fun bindShortcut(statement: SQLiteStatement, entity: WebsiteShortcut) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.url)
    val _tmpCustomIconPath: String? = entity.customIconPath
    if (_tmpCustomIconPath == null) statement.bindNull(4) else statement.bindText(4, _tmpCustomIconPath)
    statement.bindLong(5, entity.pageIndex.toLong())
    statement.bindLong(6, entity.position.toLong())
    val _tmpFolderId: Long? = entity.folderId
    if (_tmpFolderId == null) statement.bindNull(7) else statement.bindLong(7, _tmpFolderId)
    // Stored as the integer 1 or 0; queryShortcuts reads any nonzero value as true.
    statement.bindLong(8, if (entity.isFavorite) 1L else 0L)
    statement.bindLong(9, entity.createdAt)
    statement.bindLong(10, entity.updatedAt)
    val _tmpLastOpenedAt: Long? = entity.lastOpenedAt
    if (_tmpLastOpenedAt == null) statement.bindNull(11) else statement.bindLong(11, _tmpLastOpenedAt)
    statement.bindLong(12, entity.openCount.toLong())
  }

  /**
   * Prepares _sql, binds the arguments in order (Long, Int, Boolean as 0/1, String) and reads
   * every row as a WebsiteShortcut.
   */
  private fun queryShortcuts(_connection: SQLiteConnection, _sql: String, vararg args: Any?): List<WebsiteShortcut> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bindArgs(_stmt, args)
      // Lookups by name keep the mapping independent of the column order SELECT * returns.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
      val _columnIndexOfCustomIconPath: Int = getColumnIndexOrThrow(_stmt, "customIconPath")
      val _columnIndexOfPageIndex: Int = getColumnIndexOrThrow(_stmt, "pageIndex")
      val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
      val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "folderId")
      val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfLastOpenedAt: Int = getColumnIndexOrThrow(_stmt, "lastOpenedAt")
      val _columnIndexOfOpenCount: Int = getColumnIndexOrThrow(_stmt, "openCount")
      val _result: MutableList<WebsiteShortcut> = mutableListOf()
      // Each step yields one row; the loop ends when the result is exhausted, and no rows give an
      // empty list.
      while (_stmt.step()) {
        // folderId is read as null for home-screen shortcuts, the same NULL that
        // getShortcutsOnHome filters on.
        _result.add(WebsiteShortcut(
          id = _stmt.getLong(_columnIndexOfId),
          name = _stmt.getText(_columnIndexOfName),
          url = _stmt.getText(_columnIndexOfUrl),
          customIconPath = if (_stmt.isNull(_columnIndexOfCustomIconPath)) null else _stmt.getText(_columnIndexOfCustomIconPath),
          pageIndex = _stmt.getLong(_columnIndexOfPageIndex).toInt(),
          position = _stmt.getLong(_columnIndexOfPosition).toInt(),
          folderId = if (_stmt.isNull(_columnIndexOfFolderId)) null else _stmt.getLong(_columnIndexOfFolderId),
          isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
          createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
          updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt),
          lastOpenedAt = if (_stmt.isNull(_columnIndexOfLastOpenedAt)) null else _stmt.getLong(_columnIndexOfLastOpenedAt),
          openCount = _stmt.getLong(_columnIndexOfOpenCount).toInt()
        ))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Every shortcut, in a folder or not, sorted by page and then by position.
   */
  public override fun getAllShortcuts(): Flow<List<WebsiteShortcut>> = createFlow(__db, false, arrayOf("website_shortcuts")) { _connection ->
    queryShortcuts(_connection, "SELECT * FROM website_shortcuts ORDER BY pageIndex ASC, position ASC")
  }

  /**
   * Only shortcuts with a NULL folderId, in the same page-then-position order.
   */
  public override fun getShortcutsOnHome(): Flow<List<WebsiteShortcut>> = createFlow(__db, false, arrayOf("website_shortcuts")) { _connection ->
    queryShortcuts(_connection, "SELECT * FROM website_shortcuts WHERE folderId IS NULL ORDER BY pageIndex ASC, position ASC")
  }

  /**
   * folderId = ? never matches NULL, so only shortcuts inside that folder are returned.
   */
  public override fun getShortcutsInFolder(folderId: Long): Flow<List<WebsiteShortcut>> = createFlow(__db, false, arrayOf("website_shortcuts")) { _connection ->
    queryShortcuts(_connection, "SELECT * FROM website_shortcuts WHERE folderId = ? ORDER BY pageIndex ASC, position ASC", folderId)
  }

  /**
   * SQLite sorts NULL lowest, so favorites never opened come after opened ones. Among equal
   * lastOpenedAt values, the newer createdAt comes first.
   */
  public override fun getFavorites(): Flow<List<WebsiteShortcut>> = createFlow(__db, false, arrayOf("website_shortcuts")) { _connection ->
    queryShortcuts(_connection, "SELECT * FROM website_shortcuts WHERE isFavorite = 1 ORDER BY lastOpenedAt DESC, createdAt DESC")
  }

  /**
   * A NULL lastOpenedAt fails the > 0 test, so never-opened shortcuts are left out. limit is bound
   * as a Long, and in SQLite a negative LIMIT means no limit.
   */
  public override fun getRecentlyOpened(limit: Int): Flow<List<WebsiteShortcut>> = createFlow(__db, false, arrayOf("website_shortcuts")) { _connection ->
    queryShortcuts(_connection, "SELECT * FROM website_shortcuts WHERE lastOpenedAt > 0 ORDER BY lastOpenedAt DESC LIMIT ?", limit)
  }

  public override suspend fun getShortcutById(id: Long): WebsiteShortcut? = performSuspending(__db, true, false) { _connection ->
    queryShortcuts(_connection, "SELECT * FROM website_shortcuts WHERE id = ?", id).firstOrNull()
  }

  /**
   * A one-time snapshot in id order; unlike the Flows, it does not re-emit after later changes.
   */
  public override suspend fun getAllShortcutsList(): List<WebsiteShortcut> = performSuspending(__db, true, false) { _connection ->
    queryShortcuts(_connection, "SELECT * FROM website_shortcuts ORDER BY id ASC")
  }

  /**
   * COALESCE turns the NULL MAX of an empty page into -1, so adding one gives position 0 for the
   * first slot. For example, positions 0, 1 and 4 on a page give 4. The query does not filter on
   * folderId, so shortcuts inside folders count too.
   */
  public override suspend fun getMaxPositionOnPage(pageIndex: Int): Int = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT COALESCE(MAX(position), -1) FROM website_shortcuts WHERE pageIndex = ?")
    try {
      _stmt.bindLong(1, pageIndex.toLong())
      // An aggregate query always returns one row, so step() is true here; the -1 branch only
      // covers a statement that returns none.
      if (_stmt.step()) _stmt.getLong(0).toInt() else -1
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns the row id, newly generated when shortcut.id was 0.
   */
  public override suspend fun insertShortcut(shortcut: WebsiteShortcut): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWebsiteShortcut.insertAndReturnId(_connection, shortcut)
  }

  /**
   * All rows go in one transaction; the ids come back in list order.
   */
  public override suspend fun insertShortcuts(shortcuts: List<WebsiteShortcut>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWebsiteShortcut.insertAndReturnIdsList(_connection, shortcuts)
  }

  /**
   * Replaces every column of the matching row with the entity's values, including openCount and
   * lastOpenedAt.
   */
  public override suspend fun updateShortcut(shortcut: WebsiteShortcut): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfWebsiteShortcut.handle(_connection, shortcut)
  }

  /**
   * Only shortcut.id is bound.
   */
  public override suspend fun deleteShortcut(shortcut: WebsiteShortcut): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfWebsiteShortcut.handle(_connection, shortcut)
  }

  public override suspend fun deleteShortcutById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "DELETE FROM website_shortcuts WHERE id = ?", id)
  }

  /**
   * bindArgs binds isFavorite as 1 or 0.
   */
  public override suspend fun setFavorite(id: Long, isFavorite: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "UPDATE website_shortcuts SET isFavorite = ? WHERE id = ?", isFavorite, id)
  }

  /**
   * Writes only lastOpenedAt. A timestamp above 0 makes the shortcut eligible for
   * getRecentlyOpened.
   */
  public override suspend fun recordOpen(id: Long, timestamp: Long): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "UPDATE website_shortcuts SET lastOpenedAt = ? WHERE id = ?", timestamp, id)
  }

  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "DELETE FROM website_shortcuts")
  }

  /**
   * Sets this row's page and slot only; no other row is shifted.
   */
  public override suspend fun updatePosition(id: Long, pageIndex: Int, position: Int): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "UPDATE website_shortcuts SET pageIndex = ?, position = ? WHERE id = ?", pageIndex, position, id)
  }

  /**
   * A null folderId binds SQL NULL, which returns the shortcut to the home screen as
   * getShortcutsOnHome sees it.
   */
  public override suspend fun moveToFolder(id: Long, folderId: Long?): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "UPDATE website_shortcuts SET folderId = ? WHERE id = ?", folderId, id)
  }

  /**
   * Moves every shortcut of that folder back to home in one statement; their page and position
   * stay as stored.
   */
  public override suspend fun releaseFromFolder(folderId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "UPDATE website_shortcuts SET folderId = NULL WHERE folderId = ?", folderId)
  }

  public companion object {
    /**
     * Empty, since booleans and nullable values are converted by hand in bindShortcut and
     * queryShortcuts.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/**
 * Binds each argument at its 1-based position: Long, Int, Boolean as 1 or 0, String; null binds
 * SQL NULL. Shared by the hand-written DAO implementations.
 */
internal fun bindArgs(statement: SQLiteStatement, args: Array<out Any?>) {
  // i is 0-based while SQLite parameters are 1-based, hence i + 1. A numbered parameter such as
  // ?1, used twice, still takes one argument. Any type not listed is bound as its toString() text.
  args.forEachIndexed { i, arg ->
    when (arg) {
      // null is checked first, so a null Long?, such as the folderId passed to moveToFolder,
      // becomes SQL NULL.
      null -> statement.bindNull(i + 1)
      is Long -> statement.bindLong(i + 1, arg)
      is Int -> statement.bindLong(i + 1, arg.toLong())
      is Boolean -> statement.bindLong(i + 1, if (arg) 1L else 0L)
      else -> statement.bindText(i + 1, arg.toString())
    }
  }
}

/**
 * Runs a statement that returns no rows.
 */
internal fun executeStatement(connection: SQLiteConnection, sql: String, vararg args: Any?) {
  val _stmt: SQLiteStatement = connection.prepare(sql)
  try {
    bindArgs(_stmt, args)
    // One step runs an UPDATE or DELETE to completion; the count of changed rows is not read.
    _stmt.step()
  } finally {
    // Closing in finally releases the statement even when binding or stepping throws.
    _stmt.close()
  }
}
