/*
 * Shows the trash list and puts trashed entries back into the app data. TrashScreen builds a lazy
 * column with one header row, then one row per entry in data.trash. Keys, content types and row
 * content come from helpers that index into that same list. restore takes an entry's type tag and
 * its serialized JSON and decodes it into the matching model. In a single vm.update call it
 * appends the item to its list and removes the entry from trash, then posts a notice.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.TrashLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TrashEntry

@Composable
fun TrashScreen(vm: AppViewModel, data: AppData) {
    LazyColumn(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        item { TrashHeaderItem(data, vm)(this) }
        val trash = data.trash
        // Keys come from each TrashEntry's id, so each row keeps its state when entries before it
        // are removed; the header item comes before these rows.
        items(
            trash.size,
            key = TrashEntriesKeyAtIndex({ (it as TrashEntry).id }, trash),
            contentType = TrashEntriesContentTypeAtIndex(TrashEntriesNullContentType, trash),
            itemContent = { TrashEntryItem(trash, vm, data)(this, it) },
        )
    }
}

// Puts the trashed item back into its list; a fresh id is assigned if the id is already taken.
internal fun restore(vm: AppViewModel, data: AppData, type: String, itemJson: String, trashId: String) {
    // With ignoreUnknownKeys, stored JSON that has fields the model does not declare still
    // decodes; malformed JSON makes decodeFromString throw.
    val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
    // The lambda's data is the state handed in by update and shadows the data parameter; each
    // branch changes its list and the trash in one copy, so both change together.
    vm.update { data ->
        when (type) {
            "course" -> {
                // Example: if courses already holds id "c1" and the JSON also has id "c1", the
                // course is appended with a new id from makeTrashId, otherwise with its own id;
                // either way it goes to the end of the list.
                val item = json.decodeFromString<com.selrovan.android.domain.model.CourseItem>(itemJson)
                val exists = data.courses.any { it.id == item.id }
                data.copy(
                    courses = data.courses + (if (exists) item.copy(id = TrashLogic.makeTrashId()) else item),
                    trash = TrashLogic.purgeItem(data.trash, trashId),
                )
            }
            "medicine" -> {
                val item = json.decodeFromString<com.selrovan.android.domain.model.MedicineItem>(itemJson)
                val exists = data.medicines.any { it.id == item.id }
                data.copy(
                    trash = TrashLogic.purgeItem(data.trash, trashId),
                    medicines = data.medicines + (if (exists) item.copy(id = TrashLogic.makeTrashId()) else item),
                )
            }
            "exam" -> {
                val item = json.decodeFromString<com.selrovan.android.domain.model.ExamItem>(itemJson)
                val exists = data.exams.any { it.id == item.id }
                data.copy(
                    exams = data.exams + (if (exists) item.copy(id = TrashLogic.makeTrashId()) else item),
                    trash = TrashLogic.purgeItem(data.trash, trashId),
                )
            }
            "memo" -> {
                val item = json.decodeFromString<com.selrovan.android.domain.model.MemoItem>(itemJson)
                val exists = data.memos.any { it.id == item.id }
                data.copy(
                    memos = data.memos + (if (exists) item.copy(id = TrashLogic.makeTrashId()) else item),
                    trash = TrashLogic.purgeItem(data.trash, trashId),
                )
            }
            "todo" -> {
                val item = json.decodeFromString<com.selrovan.android.domain.model.TodoItem>(itemJson)
                val exists = data.todos.any { it.id == item.id }
                data.copy(
                    todos = data.todos + (if (exists) item.copy(id = TrashLogic.makeTrashId()) else item),
                    trash = TrashLogic.purgeItem(data.trash, trashId),
                )
            }
            "habit" -> {
                val item = json.decodeFromString<com.selrovan.android.domain.model.HabitItem>(itemJson)
                val exists = data.habits.any { it.id == item.id }
                data.copy(
                    habits = data.habits + (if (exists) item.copy(id = TrashLogic.makeTrashId()) else item),
                    trash = TrashLogic.purgeItem(data.trash, trashId),
                )
            }
            "material" -> {
                val item = json.decodeFromString<com.selrovan.android.domain.model.MaterialItem>(itemJson)
                val exists = data.materials.any { it.id == item.id }
                data.copy(
                    materials = data.materials + (if (exists) item.copy(id = TrashLogic.makeTrashId()) else item),
                    trash = TrashLogic.purgeItem(data.trash, trashId),
                )
            }
            else -> data
        }
    }
    // This runs after update for every type, including ones that matched no branch.
    vm.notify("已恢复")
}
