package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.MaterialsLogic
import com.selrovan.android.domain.nowIso
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.theme.Retro

// Reads and writes of the edit dialog's field states.
internal fun materialEditDialogTitle(state: MutableState<String>): String = state.value
internal fun setMaterialEditDialogTitle(state: MutableState<String>, value: String) { state.value = value }
internal fun materialEditDialogType(state: MutableState<String>): String = state.value
internal fun setMaterialEditDialogType(state: MutableState<String>, value: String) { state.value = value }
internal fun materialEditDialogUrl(state: MutableState<String>): String = state.value
internal fun setMaterialEditDialogUrl(state: MutableState<String>, value: String) { state.value = value }
internal fun materialEditDialogContent(state: MutableState<String>): String = state.value
internal fun setMaterialEditDialogContent(state: MutableState<String>, value: String) { state.value = value }
internal fun materialEditDialogNote(state: MutableState<String>): String = state.value
internal fun setMaterialEditDialogNote(state: MutableState<String>, value: String) { state.value = value }
internal fun materialEditDialogFolderId(state: MutableState<String?>): String? = state.value
internal fun setMaterialEditDialogFolderId(state: MutableState<String?>, value: String?) { state.value = value }
internal fun materialEditDialogWeekdays(state: MutableState<Set<Int>>): Set<Int> = state.value
internal fun setMaterialEditDialogWeekdays(state: MutableState<Set<Int>>, value: Set<Int>) { state.value = value }
internal fun materialEditDialogError(state: MutableState<String?>): String? = state.value

/**
 * Add (editing == null, filed under [folderId]) or edit a material. A material that
 * MaterialsLogic refuses keeps the dialog open with the reason shown.
 */
@Composable
internal fun MaterialEditDialog(vm: AppViewModel, data: AppData, editing: MaterialItem?, folderId: String?, onClose: () -> Unit) {
    val title = remember { mutableStateOf(editing?.title ?: "") }
    val type = remember { mutableStateOf(editing?.type ?: "link") }
    val url = remember { mutableStateOf(editing?.url ?: "") }
    val content = remember { mutableStateOf(editing?.content ?: "") }
    val note = remember { mutableStateOf(editing?.note ?: "") }
    val folder = remember { mutableStateOf(if (editing != null) editing.folderId else folderId) }
    val planDate = remember { mutableStateOf(editing?.planDate ?: "") }
    val repeat = remember { mutableStateOf(editing?.repeat ?: "once") }
    val planEnd = remember { mutableStateOf(editing?.planEnd ?: "") }
    val weekdays = remember { mutableStateOf(editing?.planWeekdays?.toSet() ?: emptySet()) }
    val error = remember { mutableStateOf<String?>(null) }
    val save = {
        val item = (editing ?: MaterialItem(createdAt = nowIso())).copy(
            title = title.value, type = type.value, url = url.value.ifBlank { null },
            content = content.value.ifBlank { null }, note = note.value.ifBlank { null }, folderId = folder.value,
            planDate = planDate.value.ifBlank { null }, repeat = repeat.value, planEnd = planEnd.value.ifBlank { null },
            planWeekdays = weekdays.value.sorted(),
        )
        error.value = runCatching { MaterialsLogic.normalizeMaterial(item) }.exceptionOrNull()?.message
        if (error.value == null) {
            vm.update { saveMaterial(it, item, editing) }
            onClose()
        }
    }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(if (editing == null) "添加资料" else "编辑资料", color = Retro.ink, fontWeight = FontWeight.W900) },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { ErrorTextItem(error)(this) }
                item { TitleFieldItem(title)(this) }
                item { MaterialTypeChipsRow(type)(this) }
                if (type.value != "note") item { MaterialUrlField(url)(this) }
                if (type.value != "link") item { MaterialContentField(content)(this) }
                item { MaterialNoteField(note)(this) }
                item {
                    LazyRow {
                        item { MaterialUnarchivedChip(folder)(this) }
                        items(data.folders.size, contentType = MaterialFolderContentTypeAtIndex(MaterialFolderNullContentType, data.folders)) { i ->
                            val f = data.folders[i]
                            FilterChipItem(f.name, materialEditDialogFolderId(folder) == f.id, remember(f) { MaterialFolderSelect(f, folder) })
                            Box(Modifier.size(6.dp))
                        }
                    }
                }
                item(content = MaterialsScreenStaticContent.studyPlanHeading)
                item { PlanDateField(planDate) }
                item { RepeatChipRow(repeat) }
                if (repeat.value == "range") item { PlanEndDateItem(planEnd)(this) }
                if (repeat.value == "weekdays") item { WeekdayChipsItem(weekdays)(this) }
            }
        },
        confirmButton = { TextButton(onClick = save, content = MaterialsScreenStaticContent.saveMaterialLabel) },
        dismissButton = {
            if (editing != null) TextButton(onClick = {
                vm.update { removeMaterial(it, editing) }
                onClose()
            }) { Text("删除", color = Retro.danger, fontWeight = FontWeight.W800) }
            TextButton(onClick = onClose, content = MaterialsScreenStaticContent.cancelMaterialLabel)
        },
        containerColor = Retro.paper,
    )
}
