package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// OneSpace — Colores de la marca

// --- Colores primarios ---
val SpacePrimary = Color(0xFF2563EB)        // Azul intenso
/**
 * Each literal is 0xAARRGGBB; the leading FF keeps every brand color fully opaque.
 */
val SpacePrimaryDark = Color(0xFF60A5FA)    // Azul claro (tema oscuro)
val SpacePrimaryContainer = Color(0xFFDBEAFE) // Azul muy suave (tema claro)
/**
 * The dark scheme uses the Dark variants as primary and primaryContainer in place of the
 * light-theme pair.
 */
val SpacePrimaryContainerDark = Color(0xFF1E3A8A) // Azul marino (tema oscuro)

val SpaceSecondary = Color(0xFF0D9488)      // Verde azulado (acento principal)
val SpaceSecondaryDark = Color(0xFF2DD4BF)  // Verde azulado claro (acento en oscuro)

// --- Fondos ---
val SpaceBackgroundDark = Color(0xFF090D16) // Casi negro con matiz azul
val SpaceSurfaceDark = Color(0xFF111827)    // Superficie oscura
val SpaceSurfaceCardDark = Color(0xFF1F2937) // Tarjetas oscuras

val SpaceSurfaceElevatedDark = Color(0xFF374151)

/**
 * Same value as SpaceTextPrimaryDark, so the light background matches dark-theme primary text.
 */
val SpaceBackgroundLight = Color(0xFFF8FAFC)
val SpaceSurfaceLight = Color(0xFFFFFFFF)
val SpaceSurfaceCardLight = Color(0xFFF1F5F9) // Tarjetas claras
val SpaceSurfaceElevatedLight = Color(0xFFE2E8F0)

// --- Textos ---
val SpaceTextPrimaryDark = Color(0xFFF8FAFC)   // Blanco suave
val SpaceTextSecondaryDark = Color(0xFF94A3B8) // Gris azulado

val SpaceTextPrimaryLight = Color(0xFF0F172A)   // Azul casi negro
val SpaceTextSecondaryLight = Color(0xFF64748B) // Gris medio

// --- Acentos ---
val SpaceShieldGold = Color(0xFFF59E0B)     // Ámbar para el escudo
val SpaceDanger = Color(0xFFEF4444)         // Rojo para error
val SpaceSuccess = Color(0xFF10B981)        // Verde esmeralda para éxito
