/*
 * Maps the vault_credentials table through Room. List reads return Flows that emit again whenever
 * the table changes, and they sort by id descending, so the newest rows come first. Writes and
 * single-row lookups are suspending one-shot calls. The domain lookup matches as a substring in
 * either direction.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.example.data.model.VaultCredential

import kotlinx.coroutines.flow.Flow

@Dao
interface VaultDao {
    @Query("SELECT * FROM vault_credentials ORDER BY id DESC")
    fun getAllCredentials(): Flow<List<VaultCredential>>

    /**
     * With REPLACE, a credential whose primary key already exists overwrites that row instead of
     * failing. The returned Long is the inserted row's id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCredential(credential: VaultCredential): Long

    @Update
    suspend fun updateCredential(credential: VaultCredential)

    @Delete
    suspend fun deleteCredential(credential: VaultCredential)

    /**
     * Deletes by key alone, so the caller needs no loaded entity. An id with no matching row
     * deletes nothing.
     */
    @Query("DELETE FROM vault_credentials WHERE id = :id")
    suspend fun deleteCredentialById(id: Long)

    // Search credentials belonging to a target domain host or URL pattern
    @Query("SELECT * FROM vault_credentials WHERE :domain LIKE '%' || approvedDomain || '%' OR approvedDomain LIKE '%' || :domain || '%' ORDER BY id DESC")
    fun getCredentialsForDomain(domain: String): Flow<List<VaultCredential>>

    // Search credentials by name, domain, or username
    @Query("SELECT * FROM vault_credentials WHERE accountLabel LIKE '%' || :domainQuery || '%' OR approvedDomain LIKE '%' || :domainQuery || '%' OR encryptedUsername LIKE '%' || :domainQuery || '%' ORDER BY id DESC")
    fun searchCredentials(domainQuery: String): Flow<List<VaultCredential>>

    /**
     * Empties the whole table in one statement, and any observing Flows then emit an empty list.
     */
    @Query("DELETE FROM vault_credentials")
    suspend fun clearAll()

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM vault_credentials WHERE id = :id")
    suspend fun getCredentialById(id: Long): VaultCredential?
}
