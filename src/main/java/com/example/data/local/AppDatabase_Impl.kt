/*
 * Implements the abstract database for Room. An open delegate creates, drops and checks the three
 * tables, an invalidation tracker watches them for changes, and each DAO accessor returns one
 * lazily built implementation per database instance. Room uses the delegate when it opens a
 * connection: createAllTables runs on a fresh file, onOpen runs on every open, and
 * onValidateSchema compares the live tables against the column maps written here. Any change to an
 * entity must therefore be reflected in the DDL, the validation maps and the version together.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first call to websiteDao and then reused, so every caller of this database shares
   * one DAO object. lazy defaults to synchronized mode, so concurrent first calls still build only
   * one.
   */
  private val _websiteDao: Lazy<WebsiteDao> = lazy {
    WebsiteDao_Impl(this)
  }

  private val _folderDao: Lazy<FolderDao> = lazy {
    FolderDao_Impl(this)
  }

  private val _vaultDao: Lazy<VaultDao> = lazy {
    VaultDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 must match the @Database version. Room compares the hash stored in the database
    // file against these strings to decide whether the file's schema matches this one.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "5f7a6fb013fc4c0b09d543be733b3300", "2928677d78b77af06b2ed956601d17d6") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Columns declared NOT NULL match the non-null flag true in onValidateSchema.
        // customIconPath, folderId and lastOpenedAt are the only nullable columns of this table,
        // and isFavorite is stored as INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `website_shortcuts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `customIconPath` TEXT, `pageIndex` INTEGER NOT NULL, `position` INTEGER NOT NULL, `folderId` INTEGER, `isFavorite` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `lastOpenedAt` INTEGER, `openCount` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `folders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `pageIndex` INTEGER NOT NULL, `position` INTEGER NOT NULL, `colorHex` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        // The credential columns are plain TEXT, and this layer stores whatever strings it is
        // given without changing them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vault_credentials` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `approvedDomain` TEXT NOT NULL, `accountLabel` TEXT NOT NULL, `encryptedUsername` TEXT NOT NULL, `encryptedPassword` TEXT NOT NULL, `iv` TEXT NOT NULL, `note` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Records the first hash string in the master table, replacing any earlier row, so the
        // next open can compare it with the delegate's hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f7a6fb013fc4c0b09d543be733b3300')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only the three entity tables and leaves room_master_table in place. On destructive
        // fallback Room calls this before createAllTables rebuilds them.
        connection.execSQL("DROP TABLE IF EXISTS `website_shortcuts`")
        connection.execSQL("DROP TABLE IF EXISTS `folders`")
        connection.execSQL("DROP TABLE IF EXISTS `vault_credentials`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Must run on every open so the invalidation tracker can set up change tracking on this
        // connection. Without it, Flow queries such as getAllFolders would not re-emit after
        // writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Before a migration runs, this removes sync triggers left for FTS tables. No FTS tables
        // are declared here, so the shadow table map stays empty.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each Column entry gives the name, SQL type, not-null flag and primary-key position,
        // which is 1 for id and 0 for every other column. These must equal what TableInfo.read
        // finds, or the open is rejected with the Expected/Found message.
        val _columnsWebsiteShortcuts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWebsiteShortcuts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("customIconPath", TableInfo.Column("customIconPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("pageIndex", TableInfo.Column("pageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("folderId", TableInfo.Column("folderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("lastOpenedAt", TableInfo.Column("lastOpenedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWebsiteShortcuts.put("openCount", TableInfo.Column("openCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys or indices are declared, so an index added by hand to this table would
        // make the comparison fail.
        val _foreignKeysWebsiteShortcuts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWebsiteShortcuts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWebsiteShortcuts: TableInfo = TableInfo("website_shortcuts", _columnsWebsiteShortcuts, _foreignKeysWebsiteShortcuts, _indicesWebsiteShortcuts)
        val _existingWebsiteShortcuts: TableInfo = TableInfo.read(connection, "website_shortcuts")
        // Stops at the first mismatching table. The returned message lists both the expected and
        // the found TableInfo so the differing column can be seen.
        if (!_infoWebsiteShortcuts.equals(_existingWebsiteShortcuts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |website_shortcuts(com.example.data.model.WebsiteShortcut).
              | Expected:
              |""".trimMargin() + _infoWebsiteShortcuts + """

              | Found:
              |""".trimMargin() + _existingWebsiteShortcuts)
        }
        // The same check for folders: six columns, only id is a primary key, and none of them is
        // nullable.
        val _columnsFolders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFolders.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("pageIndex", TableInfo.Column("pageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("colorHex", TableInfo.Column("colorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFolders.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFolders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFolders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFolders: TableInfo = TableInfo("folders", _columnsFolders, _foreignKeysFolders, _indicesFolders)
        val _existingFolders: TableInfo = TableInfo.read(connection, "folders")
        if (!_infoFolders.equals(_existingFolders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |folders(com.example.data.model.Folder).
              | Expected:
              |""".trimMargin() + _infoFolders + """

              | Found:
              |""".trimMargin() + _existingFolders)
        }
        // vault_credentials has nine columns, and note is the only nullable one.
        val _columnsVaultCredentials: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVaultCredentials.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVaultCredentials.put("approvedDomain", TableInfo.Column("approvedDomain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVaultCredentials.put("accountLabel", TableInfo.Column("accountLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVaultCredentials.put("encryptedUsername", TableInfo.Column("encryptedUsername", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVaultCredentials.put("encryptedPassword", TableInfo.Column("encryptedPassword", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVaultCredentials.put("iv", TableInfo.Column("iv", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVaultCredentials.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVaultCredentials.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVaultCredentials.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVaultCredentials: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVaultCredentials: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVaultCredentials: TableInfo = TableInfo("vault_credentials", _columnsVaultCredentials, _foreignKeysVaultCredentials, _indicesVaultCredentials)
        val _existingVaultCredentials: TableInfo = TableInfo.read(connection, "vault_credentials")
        if (!_infoVaultCredentials.equals(_existingVaultCredentials)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vault_credentials(com.example.data.model.VaultCredential).
              | Expected:
              |""".trimMargin() + _infoVaultCredentials + """

              | Found:
              |""".trimMargin() + _existingVaultCredentials)
        }
        // Reached only when all three tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because no FTS tables or views exist. The tracker watches exactly the
    // three table names passed after them.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "website_shortcuts", "folders", "vault_credentials")
  }

  public override fun clearAllTables() {
    // Deletes the rows of all three tables. The false argument tells Room that no foreign keys
    // need to be deferred during the clear.
    super.performClear(false, "website_shortcuts", "folders", "vault_credentials")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each DAO implementation reports the converter classes it needs, and Room checks these
    // against the converters supplied to the builder.
    _typeConvertersMap.put(WebsiteDao::class, WebsiteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FolderDao::class, FolderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VaultDao::class, VaultDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty because no auto-migrations exist. With createAutoMigrations also returning nothing,
    // any version bump relies on the builder's destructive fallback.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same WebsiteDao_Impl on every call for this database instance.
   */
  public override fun websiteDao(): WebsiteDao = _websiteDao.value

  public override fun folderDao(): FolderDao = _folderDao.value

  public override fun vaultDao(): VaultDao = _vaultDao.value
}
