/*
 * Draws a launcher folder tile as a rounded surface. The surface holds a folder glyph when there
 * are no previews, or otherwise a two-by-two grid of mini tiles made from the first four preview
 * shortcuts, with an optional one-line name below. Every inner dimension is a fraction of the size
 * parameter, so changing that one value rescales the corners, padding and mini tiles together.
 * MiniIcon draws each slot, using a custom image file when its path exists on disk and otherwise
 * the first letter of the shortcut name.
 */
package com.example.ui.launcher

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.data.model.Folder
import com.example.data.model.WebsiteShortcut
import java.io.File

/**
 * A folder icon for the home screen grid showing a 2x2 preview mosaic
 * of the items inside, with an optional label below.
 */
@Composable
fun FolderIconView(
    folder: Folder,
    previewShortcuts: List<WebsiteShortcut>,
    size: Dp,
    showName: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The radius scales with the tile, for example 64 dp times 0.28 gives 17.92 dp. The same shape
    // goes to both clip and the Surface shape, so the content and the background share one
    // outline.
    val outerCornerRadius = size * 0.28f

    // The test tag embeds the folder id so tests can target one folder. combinedClickable comes
    // before padding, so the padded margin and the label are part of the touch area too.
    Column(
        modifier = modifier
            .testTag("folder_item_${folder.id}")
            .combinedClickable(
                onLongClick = onLongClick,
                onClick = onClick
            )
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The 0.85 alpha lets whatever lies behind the tile show through slightly.
        Surface(
            modifier = Modifier
                .size(size)
                .clip(RoundedCornerShape(outerCornerRadius)),
            shape = RoundedCornerShape(outerCornerRadius),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.85f),
            tonalElevation = 2.dp,
            shadowElevation = 4.dp
        ) {
            // Only the preview list decides this branch, not the folder's own contents.
            if (previewShortcuts.isEmpty()) {
                // Empty folder — show a simple folder icon
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The glyph is half the tile, so 32 dp in a 64 dp tile. Its description is the
                    // folder name, the only accessibility label in the tile, because mini images
                    // pass null.
                    Icon(
                        imageVector = Icons.Outlined.Folder,
                        contentDescription = folder.name,
                        modifier = Modifier.size(size * 0.5f),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            } else {
                // Show 2x2 mosaic of up to 4 items
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(size * 0.12f),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // With 0.12 padding on each side, the inner width is 0.76 of the tile, and two
                    // mini tiles take 0.68 of it. For 64 dp: the padding is 7.68, the inner width
                    // 48.64, each mini 21.76, and the 5.12 dp left over is split by SpaceEvenly
                    // into three gaps of about 1.71 dp.
                    val miniIconSize = size * 0.34f
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // getOrNull keeps all four slots present. With three previews, the fourth
                        // gets null and renders as an invisible placeholder of the same size, so
                        // the grid stays aligned. Previews past index 3 are never shown.
                        MiniIcon(previewShortcuts.getOrNull(0), miniIconSize)
                        MiniIcon(previewShortcuts.getOrNull(1), miniIconSize)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        MiniIcon(previewShortcuts.getOrNull(2), miniIconSize)
                        MiniIcon(previewShortcuts.getOrNull(3), miniIconSize)
                    }
                }
            }
        }

        // Long names are cut to one ellipsized line instead of wrapping, so tiles in a row keep
        // the same height.
        if (showName) {
            Text(
                text = folder.name,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.Medium,
                    fontSize = 12.sp,
                    lineHeight = 14.sp
                ),
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 2.dp, end = 2.dp, top = 6.dp)
            )
        }
    }
}

/**
 * Renders one mosaic slot. A null shortcut gives a transparent, empty surface that still occupies
 * the size, so neighbouring slots keep their positions.
 */
@Composable
private fun MiniIcon(shortcut: WebsiteShortcut?, size: Dp) {
    Surface(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.3f)),
        shape = RoundedCornerShape(size * 0.3f),
        color = if (shortcut != null) MaterialTheme.colorScheme.surface else Color.Transparent
    ) {
        if (shortcut != null) {
            val customPath = shortcut.customIconPath
            // The file is checked on each recomposition before loading, so a path whose file is
            // gone falls back to the letter tile instead of handing Coil a missing file.
            if (!customPath.isNullOrEmpty() && File(customPath).exists()) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(File(customPath))
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center
                ) {
                    // This shows the first character of the name, uppercased, at a fixed 10 sp
                    // regardless of the mini tile size.
                    Text(
                        text = shortcut.name.take(1).uppercase(),
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                        color = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                }
            }
        }
    }
}
