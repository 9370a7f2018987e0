package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppSettings
import com.selrovan.android.ui.components.FilterChipItem

// Row entry for one countdown key: a chip that toggles the key, followed by a small spacer.
fun SettingsCountdownChipItem(
    items: List<Pair<String, String>>,
    settings: AppSettings,
    vm: AppViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (key, label) = items[index]
    val on = settings.countdownKeys.contains(key)
    FilterChipItem(
        label = label, selected = on,
        onClick = { vm.updateSettings { s -> s.copy(countdownKeys = if (on) s.countdownKeys - key else s.countdownKeys + key) } },
    )
    Box(Modifier.size(6.dp))
}
