// Stand-in for the device's biometric sensor, which Robolectric lacks: a shadow of the framework's
// BiometricPrompt that the runs and tests load (robolectric.properties). The app calls
// androidx.biometric for real; a prompt it shows waits here until a test answers it for the user.
package com.example.stubs

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(BiometricPrompt::class)
class ShadowBiometricPrompt {
    @Implementation
    protected fun authenticate(cancel: CancellationSignal, executor: Executor, callback: BiometricPrompt.AuthenticationCallback) {
        pending = executor to callback
    }

    companion object {
        private var pending: Pair<Executor, BiometricPrompt.AuthenticationCallback>? = null

        /** Robolectric calls this after each test, so no prompt outlives the test that showed it. */
        @Resetter
        @JvmStatic
        fun reset() {
            pending = null
        }

        /** Whether a prompt is showing. */
        val isShowing: Boolean get() = pending != null

        /** The user's finger is recognised. */
        fun succeed() = answer { callback ->
            callback.onAuthenticationSucceeded(
                ReflectionHelpers.callConstructor(
                    BiometricPrompt.AuthenticationResult::class.java,
                    ClassParameter.from(BiometricPrompt.CryptoObject::class.java, null),
                    ClassParameter.from(Int::class.javaPrimitiveType, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
                )
            )
        }

        /** The user gives up on the prompt. */
        fun cancel() = answer { callback ->
            callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Authentication cancelled")
        }

        private fun answer(block: (BiometricPrompt.AuthenticationCallback) -> Unit) {
            val (executor, callback) = checkNotNull(pending) { "No biometric prompt is showing" }
            pending = null
            executor.execute { block(callback) }
        }
    }
}
