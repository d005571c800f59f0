package com.example.ui.theme

import androidx.compose.material3.Typography

/**
 * Material 3's default type scale; OneSpaceTheme hands it to MaterialTheme.
 */
val Typography = Typography()
