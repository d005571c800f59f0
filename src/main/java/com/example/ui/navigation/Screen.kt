/*
 * Defines the app's navigation route patterns as singleton subclasses; Vault and Browser also
 * build concrete routes by URL-encoding their arguments.
 */
package com.example.ui.navigation

import java.net.URLEncoder

sealed class Screen(val route: String) {
    object Launcher : Screen("launcher")
    object Vault : Screen("vault?domain={domain}") {
        fun createRoute(domain: String? = null): String {
            // A null or empty domain gives the bare path with no query; for example, "a b" becomes
            // vault?domain=a+b.
            return if (domain.isNullOrEmpty()) "vault" else "vault?domain=${URLEncoder.encode(domain, "UTF-8")}"
        }
    }
    object Settings : Screen("settings")
    object Browser : Screen("browser/{shortcutId}/{url}") {
        fun createRoute(shortcutId: Long, url: String): String = "browser/$shortcutId/${URLEncoder.encode(url, "UTF-8")}"
    }
}
