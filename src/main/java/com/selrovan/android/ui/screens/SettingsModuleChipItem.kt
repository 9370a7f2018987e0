package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.ModulesLogic
import com.selrovan.android.domain.model.AppSettings
import com.selrovan.android.ui.components.FilterChipItem

// Row entry for one module: a chip showing whether it is visible, followed by a small spacer.
fun SettingsModuleChipItem(
    items: List<ModulesLogic.ModuleDef>,
    settings: AppSettings,
    vm: AppViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val def = items[index]
    val shown = !ModulesLogic.isHidden(settings.hiddenModules, def.key)
    FilterChipItem(
        label = def.label, selected = shown,
        onClick = { vm.updateSettings { s -> s.copy(hiddenModules = ModulesLogic.toggleHidden(s.hiddenModules, def.key)) } },
    )
    Box(Modifier.size(6.dp))
}
