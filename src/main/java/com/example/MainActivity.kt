/*
 * Sets up the whole Compose UI for the activity. It reads the launcher preferences to pick the
 * theme, then hosts a navigation graph whose four destinations are linked only through callbacks.
 * The launcher opens the browser, vault or settings. The browser can open the vault prefilled with
 * a domain. Every other screen pops itself off the stack. Routes come from Screen, and the
 * argument names declared here must match the placeholders in those route templates.
 */
package com.example

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.data.local.PreferencesManager
import com.example.data.model.LauncherPreferences
import com.example.ui.browser.BrowserScreen
import com.example.ui.launcher.LauncherScreen
import com.example.ui.navigation.Screen
import com.example.ui.settings.SettingsScreen
import com.example.ui.theme.OneSpaceTheme
import com.example.ui.vault.VaultScreen
import kotlinx.coroutines.Dispatchers

/**
 * The app's one activity: a FragmentActivity, since the biometric prompt and the vault's secure
 * window need one. It hosts the four screens, starting on the launcher, in the saved theme.
 */
class MainActivity : FragmentActivity() {
    /**
     * Builds the UI once per activity instance; rememberNavController saves and restores the back
     * stack across recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from the application context, so the manager holds no reference to this activity.
        val preferencesManager = PreferencesManager(applicationContext)
        // The screens collect their flows on the main thread, where their state is read.
        setContent {
            // Until the stored preferences arrive, the defaults of LauncherPreferences() apply, so
            // the first frame may use the default theme mode.
            val preferences by preferencesManager.preferencesFlow.collectAsState(initial = LauncherPreferences(), context = Dispatchers.Main)
            // A change of themeMode recomposes everything below, including the navigation host.
            OneSpaceTheme(themeMode = preferences.themeMode) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    val navController = rememberNavController()
                    // The argument names declared below must agree with Screen's route templates;
                    // otherwise the arguments read as missing.
                    NavHost(navController = navController, startDestination = Screen.Launcher.route) {
                        composable(Screen.Launcher.route) {
                            // Each callback builds a route and pushes it, so back from any of
                            // these screens returns to the launcher.
                            LauncherScreen(
                                onOpenShortcut = { navController.navigate(Screen.Browser.createRoute(it.id, it.url)) },
                                onOpenVault = { navController.navigate(Screen.Vault.createRoute()) },
                                onOpenSettings = { navController.navigate(Screen.Settings.route) }
                            )
                        }
                        // nullable = true lets createRoute() with no domain open the vault with
                        // prefillDomain null.
                        composable(
                            Screen.Vault.route,
                            arguments = listOf(navArgument("domain") { type = NavType.StringType; nullable = true })
                        ) { entry ->
                            VaultScreen(
                                prefillDomain = entry.arguments?.getString("domain"),
                                onBack = { navController.popBackStack() }
                            )
                        }
                        composable(Screen.Settings.route) {
                            SettingsScreen(onBack = { navController.popBackStack() })
                        }
                        // If the arguments are missing, shortcutId falls back to 0 and url to an
                        // empty string. onSaveCredential pushes the vault above the browser, so
                        // the vault's onBack returns to the open page.
                        composable(
                            Screen.Browser.route,
                            arguments = listOf(
                                navArgument("shortcutId") { type = NavType.LongType },
                                navArgument("url") { type = NavType.StringType }
                            )
                        ) { entry ->
                            BrowserScreen(
                                shortcutId = entry.arguments?.getLong("shortcutId") ?: 0L,
                                url = entry.arguments?.getString("url").orEmpty(),
                                onBack = { navController.popBackStack() },
                                onSaveCredential = { domain -> navController.navigate(Screen.Vault.createRoute(domain)) }
                            )
                        }
                    }
                }
            }
        }
    }
}
