/*
 * Picks a Material 3 color scheme and wraps composable content in MaterialTheme. OneSpaceTheme
 * first decides dark or light from the themeMode string. It then takes either a platform scheme
 * built from the device wallpaper or one of the two fixed schemes built from the brand colors.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Fixed dark scheme; any role not listed here keeps the default that darkColorScheme supplies.
 */
private val DarkColorScheme = darkColorScheme(
    primary = SpacePrimaryDark,
    onPrimary = Color(0xFF0B1938),
    primaryContainer = SpacePrimaryContainerDark,
    onPrimaryContainer = Color(0xFFD6E4FF),
    secondary = SpaceSecondaryDark,
    onSecondary = Color(0xFF003831),
    background = SpaceBackgroundDark,
    onBackground = SpaceTextPrimaryDark,
    surface = SpaceSurfaceDark,
    onSurface = SpaceTextPrimaryDark,
    surfaceVariant = SpaceSurfaceCardDark,
    onSurfaceVariant = SpaceTextSecondaryDark,
    outline = Color(0xFF475569)
)

/**
 * Light counterpart of the dark scheme; unset roles keep the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = SpacePrimary,
    onPrimary = Color.White,
    primaryContainer = SpacePrimaryContainer,
    onPrimaryContainer = Color(0xFF001B3D),
    secondary = SpaceSecondary,
    onSecondary = Color.White,
    background = SpaceBackgroundLight,
    onBackground = SpaceTextPrimaryLight,
    surface = SpaceSurfaceLight,
    onSurface = SpaceTextPrimaryLight,
    surfaceVariant = SpaceSurfaceCardLight,
    onSurfaceVariant = SpaceTextSecondaryLight,
    outline = Color(0xFFCBD5E1)
)

@Composable
fun OneSpaceTheme(
    themeMode: String = "SYSTEM",
    dynamicColor: Boolean = false, // Desactivado por defecto
    content: @Composable () -> Unit
) {
    // Matching is exact and case-sensitive, so "dark" or any other unmatched value, including the
    // default "SYSTEM", follows the device setting.
    val darkTheme = when (themeMode) {
        "DARK" -> true
        "LIGHT" -> false
        else -> isSystemInDarkTheme()
    }

    val colorScheme = when {
        // Dynamic schemes need Android 12 (API 31) or later; on older devices a true dynamicColor
        // falls through to the fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
