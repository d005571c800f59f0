// Stand-in for the device's Android Keystore, which Robolectric lacks: a JCA provider registered
// under the name "AndroidKeyStore" by the runs and tests only (the app never installs it). It
// generates AES keys for a KeyGenParameterSpec and holds them in memory by alias.
package com.example.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", StandInKeyStore::class.java.name)
        put("KeyGenerator.AES", StandInKeyGenerator::class.java.name)
    }

    companion object {
        internal val keys = ConcurrentHashMap<String, SecretKey>()

        /** Replaces any earlier registration, so the current class loader's classes serve. */
        fun install() {
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}

class StandInKeyStore : KeyStoreSpi() {
    private val keys get() = AndroidKeyStoreStandIn.keys
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as SecretKey
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
    override fun engineSize(): Int = keys.size
    override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String): Boolean = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    /**
     * Load and store ignore their arguments and keys live only in memory, unlike the device's
     * Android Keystore, which keeps keys across app restarts.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
}

class StandInKeyGenerator : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null
    private var random = SecureRandom()

    override fun engineInit(random: SecureRandom?) = throw IllegalStateException("A KeyGenParameterSpec is required")
    override fun engineInit(keysize: Int, random: SecureRandom?) = throw IllegalStateException("A KeyGenParameterSpec is required")
    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
        spec = params as KeyGenParameterSpec
        random?.let { this.random = it }
    }

    override fun engineGenerateKey(): SecretKey {
        val spec = spec ?: throw IllegalStateException("Not initialized")
        val bytes = ByteArray((if (spec.keySize > 0) spec.keySize else 256) / 8).also(random::nextBytes)
        // The key is a plain SecretKeySpec whose getEncoded returns its bytes, and only the spec's
        // alias and key size are used; the Android Keystore keeps key material unexportable and
        // enforces the spec's purposes and authentication settings.
        return SecretKeySpec(bytes, "AES").also { AndroidKeyStoreStandIn.keys[spec.keystoreAlias] = it }
    }
}
