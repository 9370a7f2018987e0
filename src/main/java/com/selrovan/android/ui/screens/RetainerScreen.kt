/*
 * Shows a retainer summary and a history list, built from the retainer fields in the app settings,
 * plus a dialog for recording a new change. A state object is rebuilt from the settings on each
 * recomposition, and the summary is derived from it and today's date key. Saving hands the current
 * state and the dialog inputs to the view model.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.RetainerLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.RetainerState
import com.selrovan.android.domain.todayKey
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.DateField

@Composable
fun RetainerScreen(vm: AppViewModel, data: AppData) {
    val today = todayKey()
    val state = RetainerState(data.settings.retainerLastChange, data.settings.retainerNumber, data.settings.retainerHistory)
    val calcState = RetainerLogic.summaryState(state, today)
    // Remembered so the dialog's open flag survives recomposition; only the summary item's
    // callback sets it to true.
    var showRecord by remember { mutableStateOf(false) }

    LazyColumn(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        item { RetainerSummaryItem(calcState, showRecord = { showRecord = true }) }
        item { RetainerHistoryItem(state, vm = vm) }
    }

    if (showRecord) {
        // Remembered inside the if block, so closing the dialog drops these values and reopening
        // it starts again from today and a fresh suggested number.
        val date = remember { mutableStateOf(today) }
        // Suggest the next retainer number, starting at 1 when nothing is recorded yet
        val number = remember { mutableStateOf((calcState?.let { RetainerLogic.advanceNumber(it.number) } ?: 1).toString()) }
        // Confirm, cancel and outside dismissal all clear the flag; only confirm passes the date
        // and number state holders to the update.
        AlertDialog(onDismissRequest = { showRecord = false }, confirmButton = {
            TextButton(onClick = {
                vm.update(RetainerRecordChange(state, date, number))
                showRecord = false
            }) { Text("保存") }
        }, dismissButton = { TextButton(onClick = { showRecord = false }) { Text("取消") } }, title = { Text("更新记录") }, text = {
            Column {
                DateField(date.value, { date.value = it }, "更换日期")
                // The number is kept exactly as typed, with no parsing or checking here.
                AppTextField(number.value, { number.value = it }, "第几副")
            }
        })
    }
}
