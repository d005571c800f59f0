/*
 * Implements VaultDao over the `vault_credentials` table. The encryptedUsername, encryptedPassword
 * and iv columns are stored and returned as the text the entity carries. Every read maps rows
 * through queryCredentials. List reads are Flows that Room re-runs after any write to the table,
 * while single reads and all writes go through performSuspending. The three statement adapters
 * share bindCredential's column order, and every list comes back highest id first.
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
import com.example.data.model.VaultCredential
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written by hand in the shape Room 2.7 generates, running each @Query of VaultDao.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
class VaultDao_Impl(
  __db: RoomDatabase,
) : VaultDao {
  private val __db: RoomDatabase = __db

  /**
   * An id of 0 is bound as NULL through nullif, so a new key is generated; any other id overwrites
   * the row with that id under REPLACE. Nine columns take nine placeholders, in bindCredential's
   * order.
   */
  private val __insertAdapterOfVaultCredential: EntityInsertAdapter<VaultCredential> = object : EntityInsertAdapter<VaultCredential>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `vault_credentials` (`id`,`approvedDomain`,`accountLabel`,`encryptedUsername`,`encryptedPassword`,`iv`,`note`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: VaultCredential) {
      bindCredential(statement, entity)
    }
  }

  private val __deleteAdapterOfVaultCredential: EntityDeleteOrUpdateAdapter<VaultCredential> = object : EntityDeleteOrUpdateAdapter<VaultCredential>() {
    protected override fun createQuery(): String = "DELETE FROM `vault_credentials` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: VaultCredential) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Fails with an error on a constraint conflict; if no row has the id, nothing changes.
   */
  private val __updateAdapterOfVaultCredential: EntityDeleteOrUpdateAdapter<VaultCredential> = object : EntityDeleteOrUpdateAdapter<VaultCredential>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `vault_credentials` SET `id` = ?,`approvedDomain` = ?,`accountLabel` = ?,`encryptedUsername` = ?,`encryptedPassword` = ?,`iv` = ?,`note` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: VaultCredential) {
      bindCredential(statement, entity)
      // Position 10 is the WHERE id, after the nine SET values bound by bindCredential.
      statement.bindLong(10, entity.id)
    }
  }

  /**
   * Positions 1 to 9 follow the column lists of both the insert and the update SQL, so a column
   * change needs all three kept in step.
   */
  private fun bindCredential(statement: SQLiteStatement, entity: VaultCredential) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.approvedDomain)
    statement.bindText(3, entity.accountLabel)
    statement.bindText(4, entity.encryptedUsername)
    statement.bindText(5, entity.encryptedPassword)
    statement.bindText(6, entity.iv)
    val _tmpNote: String? = entity.note
    // note is the only nullable column, so it alone can be bound as SQL NULL.
    if (_tmpNote == null) statement.bindNull(7) else statement.bindText(7, _tmpNote)
    statement.bindLong(8, entity.createdAt)
    statement.bindLong(9, entity.updatedAt)
  }

  /**
   * Binds args, looks up each column index by name once, then steps every row. Every column except
   * note is read as non-null text or Long; no rows give an empty list.
   */
  private fun queryCredentials(_connection: SQLiteConnection, _sql: String, vararg args: Any?): List<VaultCredential> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bindArgs(_stmt, args)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfApprovedDomain: Int = getColumnIndexOrThrow(_stmt, "approvedDomain")
      val _columnIndexOfAccountLabel: Int = getColumnIndexOrThrow(_stmt, "accountLabel")
      val _columnIndexOfEncryptedUsername: Int = getColumnIndexOrThrow(_stmt, "encryptedUsername")
      val _columnIndexOfEncryptedPassword: Int = getColumnIndexOrThrow(_stmt, "encryptedPassword")
      val _columnIndexOfIv: Int = getColumnIndexOrThrow(_stmt, "iv")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _result: MutableList<VaultCredential> = mutableListOf()
      while (_stmt.step()) {
        // note checks isNull before getText, matching the NULL that bindCredential writes for a
        // missing note.
        _result.add(VaultCredential(
          id = _stmt.getLong(_columnIndexOfId),
          approvedDomain = _stmt.getText(_columnIndexOfApprovedDomain),
          accountLabel = _stmt.getText(_columnIndexOfAccountLabel),
          encryptedUsername = _stmt.getText(_columnIndexOfEncryptedUsername),
          encryptedPassword = _stmt.getText(_columnIndexOfEncryptedPassword),
          iv = _stmt.getText(_columnIndexOfIv),
          note = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),
          createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
          updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        ))
      }
      return _result
    } finally {
      // Closing in finally releases the statement even when a column lookup throws.
      _stmt.close()
    }
  }

  /**
   * Re-emits after any write to `vault_credentials`; id DESC puts the highest id first.
   */
  public override fun getAllCredentials(): Flow<List<VaultCredential>> = createFlow(__db, false, arrayOf("vault_credentials")) { _connection ->
    queryCredentials(_connection, "SELECT * FROM vault_credentials ORDER BY id DESC")
  }

  /**
   * Returns the row id, newly generated when credential.id was 0.
   */
  public override suspend fun insertCredential(credential: VaultCredential): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVaultCredential.insertAndReturnId(_connection, credential)
  }

  /**
   * Rewrites all nine columns from the entity. createdAt and updatedAt are stored exactly as
   * given, not set here.
   */
  public override suspend fun updateCredential(credential: VaultCredential): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfVaultCredential.handle(_connection, credential)
  }

  /**
   * Only credential.id is bound, so the other fields need not match the stored row.
   */
  public override suspend fun deleteCredential(credential: VaultCredential): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfVaultCredential.handle(_connection, credential)
  }

  public override suspend fun deleteCredentialById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "DELETE FROM vault_credentials WHERE id = ?", id)
  }

  /**
   * Matches when either string contains the other. A domain of "login.example.com" matches a
   * stored "example.com", and so does "example". ?1 is one numbered parameter used twice, so
   * bindArgs binds domain once, at position 1. SQLite's LIKE ignores ASCII case.
   */
  public override fun getCredentialsForDomain(domain: String): Flow<List<VaultCredential>> = createFlow(__db, false, arrayOf("vault_credentials")) { _connection ->
    queryCredentials(_connection, "SELECT * FROM vault_credentials WHERE ?1 LIKE '%' || approvedDomain || '%' OR approvedDomain LIKE '%' || ?1 || '%' ORDER BY id DESC", domain)
  }

  /**
   * Matches domainQuery as a substring of the label, the approved domain or the stored username
   * text; the single ?1 serves all three tests.
   */
  public override fun searchCredentials(domainQuery: String): Flow<List<VaultCredential>> = createFlow(__db, false, arrayOf("vault_credentials")) { _connection ->
    queryCredentials(_connection, "SELECT * FROM vault_credentials WHERE accountLabel LIKE '%' || ?1 || '%' OR approvedDomain LIKE '%' || ?1 || '%' OR encryptedUsername LIKE '%' || ?1 || '%' ORDER BY id DESC", domainQuery)
  }

  /**
   * Deletes every credential in one statement, inside a write transaction.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    executeStatement(_connection, "DELETE FROM vault_credentials")
  }

  /**
   * A read-only lookup; it gives null when no row has this id.
   */
  public override suspend fun getCredentialById(id: Long): VaultCredential? = performSuspending(__db, true, false) { _connection ->
    queryCredentials(_connection, "SELECT * FROM vault_credentials WHERE id = ?", id).firstOrNull()
  }

  public companion object {
    /**
     * Empty, since note is a nullable String and every other column is text or a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
