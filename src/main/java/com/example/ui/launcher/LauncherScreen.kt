package com.example.ui.launcher

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.example.data.model.WebsiteShortcut
import java.io.File
import kotlinx.coroutines.Dispatchers

/**
 * The home screen: search, favorites and recently opened rows, and the grid of shortcuts and
 * folders that follows the grid preferences.
 */
@Composable
fun LauncherScreen(
    onOpenShortcut: (WebsiteShortcut) -> Unit,
    onOpenVault: () -> Unit,
    onOpenSettings: () -> Unit,
    viewModel: LauncherViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val folderContents by viewModel.folderContents.collectAsState()
    val prefs = uiState.preferences
    val iconSize = when (prefs.iconSize) {
        "SMALL" -> 48.dp
        "LARGE" -> 80.dp
        else -> 64.dp
    }
    val tile: @Composable (WebsiteShortcut) -> Unit = { shortcut ->
        ShortcutTile(shortcut, iconSize, prefs.showWebsiteNames, { onOpenShortcut(shortcut) }, { viewModel.toggleFavorite(shortcut) })
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("One Space", fontWeight = FontWeight.Bold) },
                actions = {
                    if (uiState.isSyncing) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp).testTag("syncing_indicator"), strokeWidth = 2.dp)
                    } else {
                        IconButton(onClick = { viewModel.refreshWebsitesNow() }) {
                            Icon(Icons.Default.Refresh, contentDescription = "Refresh websites")
                        }
                    }
                    IconButton(onClick = onOpenVault) { Icon(Icons.Default.Lock, contentDescription = "Password Vault") }
                    IconButton(onClick = onOpenSettings) { Icon(Icons.Default.Settings, contentDescription = "Settings") }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp)) {
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                modifier = Modifier.fillMaxWidth().testTag("launcher_search"),
                placeholder = { Text("Search websites") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true
            )
            if (uiState.searchQuery.isNotBlank()) {
                if (uiState.searchResults.isEmpty()) {
                    Text("No matching websites", modifier = Modifier.padding(16.dp))
                }
                LazyVerticalGrid(columns = GridCells.Fixed(prefs.gridColumns.coerceAtLeast(1))) {
                    items(uiState.searchResults, key = { it.id }) { tile(it) }
                }
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(prefs.gridColumns.coerceAtLeast(1)),
                    modifier = Modifier.testTag("home_grid")
                ) {
                    if (uiState.favorites.isNotEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }) { ShortcutRow("Favorites", uiState.favorites, tile) }
                    }
                    if (uiState.recentlyOpened.isNotEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }) { ShortcutRow("Recently Opened", uiState.recentlyOpened, tile) }
                    }
                    items(uiState.folders, key = { "folder_${it.id}" }) { folder ->
                        val previews by remember(folder.id) { viewModel.getShortcutsInFolder(folder.id) }.collectAsState(emptyList(), Dispatchers.Main)
                        FolderIconView(
                            folder = folder,
                            previewShortcuts = previews.take(4),
                            size = iconSize,
                            showName = prefs.showWebsiteNames,
                            onClick = { viewModel.openFolder(folder) },
                            onLongClick = {}
                        )
                    }
                    items(uiState.homeShortcuts, key = { it.id }) { tile(it) }
                }
            }
        }
    }

    uiState.activeFolder?.let { folder ->
        AlertDialog(
            onDismissRequest = viewModel::closeFolder,
            title = { Text(folder.name) },
            text = {
                if (folderContents.isEmpty()) {
                    Text("This folder is empty")
                } else {
                    LazyVerticalGrid(columns = GridCells.Fixed(3)) {
                        items(folderContents, key = { it.id }) { tile(it) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::closeFolder) { Text("Close") } }
        )
    }

    if (uiState.showFirstRunDialog) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Welcome to One Space") },
            text = {
                Text("Your websites, synced from your admin, in one place. Tap a website to open it, long-press it for favorites, and keep your passwords in the vault.")
            },
            confirmButton = { TextButton(onClick = viewModel::completeFirstRun) { Text("Get Started") } }
        )
    }
}

@Composable
private fun ShortcutRow(title: String, shortcuts: List<WebsiteShortcut>, tile: @Composable (WebsiteShortcut) -> Unit) {
    Column(modifier = Modifier.padding(vertical = 6.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            items(shortcuts, key = { it.id }) { Box(Modifier.width(84.dp)) { tile(it) } }
        }
    }
}

/**
 * A shortcut's icon, its customIconPath file when that exists, else a letter tile; a long press
 * offers the favorite toggle.
 */
@Composable
private fun ShortcutTile(
    shortcut: WebsiteShortcut,
    size: Dp,
    showName: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit
) {
    var menuOpen by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .combinedClickable(onClick = onClick, onLongClick = { menuOpen = true })
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val iconModifier = Modifier.size(size).clip(RoundedCornerShape(size * 0.28f))
        val customPath = shortcut.customIconPath
        if (!customPath.isNullOrEmpty() && File(customPath).exists()) {
            AsyncImage(model = File(customPath), contentDescription = shortcut.name, modifier = iconModifier, contentScale = ContentScale.Crop)
        } else {
            Box(modifier = iconModifier.background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
                Text(
                    text = shortcut.name.take(1).uppercase(),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }
        if (showName) {
            Text(
                text = shortcut.name,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 6.dp)
            )
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            DropdownMenuItem(
                text = { Text(if (shortcut.isFavorite) "Remove from Favorites" else "Add to Favorites") },
                onClick = {
                    menuOpen = false
                    onToggleFavorite()
                }
            )
        }
    }
}
