/*
 * Renders the medicines tab as a lazy list. The list holds a section of active illness check-ins,
 * a search box, and the stored medicines filtered by the search text and grouped, each shown as a
 * card with dose, box and stock lines plus take, edit and delete buttons. Remembered flags at
 * screen level (adding, editing, showAddSick, sickDetail) decide which bottom sheet is open. Each
 * sheet reports back through callbacks that pass a change to vm.update and a message to vm.notify,
 * then clear the flag that opened it. The medicine sheet rebuilds a MedicineItem with a single box
 * and refuses to save when MedicinesLogic.validateCounts returns a message.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.todayKey
import com.selrovan.android.domain.MedicinesLogic
import com.selrovan.android.domain.SickLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MedicineBox
import com.selrovan.android.domain.model.MedicineItem
import com.selrovan.android.domain.model.SickItem
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.DateField
import com.selrovan.android.ui.components.EmptyHint
import com.selrovan.android.ui.components.MiniProgress
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.components.RetroSheet
import com.selrovan.android.ui.components.RetroTag
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.ToggleRow
import com.selrovan.android.ui.theme.Retro

/**
 * Takes the whole AppData on every recomposition, so filtering, grouping and the open sheets all
 * read the latest stored data rather than a copy held in state.
 */
@Composable
fun MedicinesScreen(vm: AppViewModel, data: AppData) {
    // Recomputed on each recomposition, so every take-dose, check-in and add call in this
    // composition uses the same day key.
    val today = todayKey()
    val search = remember { mutableStateOf("") }
    // A non-null value opens the edit sheet for that medicine, while adding set to true with
    // editing null opens it empty for a new one.
    val editing = remember { mutableStateOf<MedicineItem?>(null) }
    val adding = remember { mutableStateOf(false) }
    val showAddSick = remember { mutableStateOf(false) }
    // Holds the entry that was tapped; the sheet below swaps in the stored entry with the same id.
    val sickDetail = remember { mutableStateOf<SickItem?>(null) }

    // Both steps rerun on every recomposition from data.medicines and the current search text, so
    // typing refilters at once with no cached result.
    val filtered = MedicinesLogic.searchMedicines(data.medicines, search.value)
    val grouped = MedicinesLogic.groupMedicines(filtered)

    Box(Modifier.fillMaxWidth()) {
        LazyColumn(Modifier.fillMaxWidth().padding(bottom = 80.dp)) {
            // Each item block calls a helper that returns a lambda over the lazy item scope and
            // invokes it with this.
            item { MedicinesHeaderItem(adding)(this) }

            item { SickSectionItem(data, today, showAddSick, sickDetail)(this) }

            item { MedicineSearchItem(data, today, search)(this) }

            // 所有分组都没有药品时显示空提示
            if (grouped.all { it.items.isEmpty() }) {
                // all returns true for an empty list, so the hint also shows when groupMedicines
                // returns no groups at all, not only when every group is empty.
                item { MedicinesEmptyItem(search, adding)(this) }
            }

            grouped.forEach { g ->
                if (g.items.isNotEmpty()) {
                    // A group left empty by the search adds no header row, and its item loop below
                    // adds nothing either.
                    item { MedicineGroupHeaderItem(g)(this) }
                }
                // Keying rows by m.id lets the lazy list keep each row tied to its medicine as
                // filtering reorders them; LazyColumn requires these keys to be unique.
                g.items.forEach { m ->
                    item(key = m.id) { MedicineRowItem(vm, m, today, editing)(this) }
                }
            }
        }
    }

    // Read into a local so the callbacks capture the item the sheet was opened for, and so the
    // null checks below can smart-cast it.
    val current = editing.value
    // One sheet serves both modes: current null means a new medicine, saved with the "已添加" message
    // and shown without a delete button.
    if (adding.value || current != null) {
        MedicineEditSheet(
            item = current,
            onDismiss = { adding.value = false; editing.value = null },
            onSave = { item ->
                vm.update(MedicineSave(current, item))
                vm.notify(if (current == null) "已添加" else "已保存")
                adding.value = false
                editing.value = null
            },
            onDelete = if (current != null) {
                {
                    // Clearing editing closes the sheet, since current becomes null and adding is
                    // not set on the edit path.
                    vm.update(MedicineSheetDelete(current))
                    vm.notify("已删除")
                    editing.value = null
                }
            } else null,
        )
    }
    // The new illness is handed to SickAdd together with today's key, and the sheet closes only
    // after the update and message.
    if (showAddSick.value) {
        AddSickSheet(
            medicines = data.medicines,
            onDismiss = { showAddSick.value = false },
            onSave = { item ->
                vm.update(SickAdd(item, today))
                vm.notify("已添加病情")
                showAddSick.value = false
            },
        )
    }

    sickDetail.value?.let { opened ->
        // The stored entry, so progress and the button follow each check-in while the sheet is open.
        val item = data.settings.sickList.find { it.id == opened.id } ?: opened
        // Closing the sheet clears sickDetail, which is the only thing that keeps this block
        // composed.
        SickDetailSheet(
            vm = vm,
            item = item,
            today = today,
            onDismiss = { sickDetail.value = null },
        )
    }
}

/**
 * One card per medicine. The header tag shows its status, the body shows dose, effect, condition,
 * boxes and days left, and the buttons send take, edit and delete actions.
 */
@Composable
internal fun MedicineRow(vm: AppViewModel, m: MedicineItem, today: String, onEdit: () -> Unit) {
    // The status string picks the tag colors: "expired" gets the danger background and "expiring"
    // the warning one, both with accent text, and any other value uses the plain tag colors.
    val status = MedicinesLogic.statusOf(m, today)
    // When this is null the days-left line is left out entirely.
    val days = MedicinesLogic.daysLeftOf(m)
    // A missing dose per time counts as 1, so the button reads "吃一次（-1）" and passes 1 to
    // MedicineTakeDose.
    val dosePerTime = m.dosePerTime ?: 1
    SectionCard(
        title = m.name,
        headerContent = {
            val label = MedicinesLogic.statusLabel(m, today)
            val bg = when (status) {
                "expired" -> Retro.danger
                "expiring" -> Retro.tagWarn
                else -> Retro.tagBg
            }
            val fg = when (status) {
                "expired", "expiring" -> Retro.accentFg
                else -> Retro.ink
            }
            RetroTag(label, bg, fg)
        },
    ) {
        Text(
            MedicinesLogic.doseText(m),
            fontSize = 12.sp,
            fontWeight = FontWeight.W600,
            color = Retro.gray,
        )
        if (!m.effect.isNullOrBlank()) {
            Text(
                "作用：${m.effect}",
                modifier = Modifier.padding(top = 3.dp),
                fontSize = 12.sp,
                fontWeight = FontWeight.W600,
                color = Retro.gray,
            )
        }
        if (!m.takeOnly.isNullOrBlank()) {
            Text(
                "仅「${m.takeOnly}」时服用",
                modifier = Modifier.padding(top = 3.dp),
                fontSize = 12.sp,
                fontWeight = FontWeight.W800,
                color = Retro.orange,
            )
        }
        // One line per box with placeholders for missing values, e.g. no expiry, 8 left and no
        // total gives "盒 无有效期 · 余 8/—".
        MedicinesLogic.boxList(m).forEach { b ->
            Text(
                "盒 ${b.expireDate ?: "无有效期"} · 余 ${b.remainingCount ?: "—"}/${b.totalCount ?: "—"}",
                modifier = Modifier.padding(top = 3.dp),
                fontSize = 12.sp,
                fontWeight = FontWeight.W600,
                color = Retro.ink,
            )
        }
        // With 3 days left and lowStock true this reads "还能用约 3 天 · 快没了" in bold danger color;
        // otherwise it is plain gray text without the suffix.
        days?.let {
            val low = MedicinesLogic.lowStock(m)
            Text(
                "还能用约 ${it} 天" + if (low) " · 快没了" else "",
                modifier = Modifier.padding(top = 3.dp),
                fontSize = 12.sp,
                fontWeight = if (low) FontWeight.W800 else FontWeight.W600,
                color = if (low) Retro.danger else Retro.gray,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RetroButton(
                text = "吃一次（-${dosePerTime}）",
                onClick = {
                    vm.update(MedicineTakeDose(m, dosePerTime, today))
                },
                primary = true,
                compact = true,
            )
            // The weighted empty box takes up the free width, pushing edit and delete to the right
            // edge away from the take button.
            Box(Modifier.weight(1f))
            RetroButton("编辑", onEdit, compact = true)
            Box(Modifier.width(6.dp))
            // Unlike the delete in the edit sheet, this one sends no notification.
            RetroButton(
                text = "删除",
                onClick = {
                    vm.update(MedicineRowDelete(m))
                },
                danger = true,
                compact = true,
            )
        }
    }
}

/**
 * Lists the illnesses that SickLogic.listSummary returns for today, each as a tappable block, with
 * an add button and a count of archived recoveries.
 */
@Composable
internal fun SickSection(
    data: AppData,
    today: String,
    onAdd: () -> Unit,
    onOpen: (SickItem) -> Unit,
) {
    val active = SickLogic.listSummary(data.settings.sickList, today)
    SectionCard(title = "生病 / 用药打卡") {
        if (active.isEmpty()) {
            EmptyHint("当前没有在吃药的病情")
        } else {
            // Tapping anywhere in the block passes the summary's SickItem to onOpen, which the
            // screen stores as sickDetail.
            active.forEachIndexed { index, s ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onOpen(s.item) }
                        .padding(vertical = 8.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(s.item.name, Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.W800, color = Retro.ink)
                        // The count turns blue once the summary reports maxed, e.g. "3/3 次".
                        RetroTag("${s.done}/${s.need} 次", if (s.maxed) Retro.blue else Retro.tagBg, Retro.ink)
                    }
                    s.item.medicines.forEach { sm ->
                        Text("· ${sm.name} ×${sm.perTime}片", fontSize = 12.sp, fontWeight = FontWeight.W600, color = Retro.gray)
                    }
                    s.nextText?.let {
                        Text(it, fontSize = 12.sp, fontWeight = FontWeight.W800, color = Retro.orange)
                    }
                    MiniProgress(s.done, s.need, height = 4.dp, modifier = Modifier.padding(top = 6.dp))
                }
                // A divider is drawn only between entries, never after the last one.
                if (index < active.lastIndex) RetroDivider(modifier = Modifier.padding(vertical = 2.dp))
            }
        }

        // The 10dp gap only separates the list from the add button; with no entries the empty hint
        // sits right above it.
        if (active.isNotEmpty()) {
            Box(Modifier.height(10.dp))
        }
        RetroButton("＋ 添加病情", onAdd, modifier = Modifier.fillMaxWidth())
        // The archive is only counted here; its entries are not listed.
        if (data.settings.sickArchive.isNotEmpty()) {
            Text(
                "康复记录 ${data.settings.sickArchive.size} 条",
                modifier = Modifier.padding(top = 8.dp),
                fontSize = 11.sp,
                fontWeight = FontWeight.W600,
                color = Retro.gray,
            )
        }
    }
}

/**
 * Shows one illness with today's progress, its medicines and next-dose text, plus check-in and
 * recover actions.
 */
@Composable
private fun SickDetailSheet(
    vm: AppViewModel,
    item: SickItem,
    today: String,
    onDismiss: () -> Unit,
) {
    // Runs the list summary on a one-element list; if nothing comes back, s is null and the fields
    // below fall back to defaults.
    val s = SickLogic.listSummary(listOf(item), today).firstOrNull()
    RetroSheet(title = item.name, onDismiss = onDismiss) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text("今日进度", fontSize = 13.sp, fontWeight = FontWeight.W800, color = Retro.ink)
                // With no summary the text falls back to 0 done out of the schedule size, e.g.
                // "0/3 次" for three scheduled times.
                Text("${s?.done ?: 0}/${s?.need ?: item.schedule.size} 次", fontSize = 13.sp, fontWeight = FontWeight.W900, color = Retro.orange)
            }
            Box(Modifier.height(8.dp))
            item.medicines.forEach { sm ->
                Text("· ${sm.name} ×${sm.perTime}片", fontSize = 13.sp, color = Retro.ink)
            }
            s?.nextText?.let {
                Box(Modifier.height(4.dp))
                Text(it, fontSize = 12.sp, fontWeight = FontWeight.W700, color = Retro.orange)
            }
            Box(Modifier.height(14.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Only the label changes when maxed; the button stays clickable and still sends
                // SickCheckIn, whose effect past the maximum is up to that function.
                RetroButton(
                    text = if (s?.maxed == true) "今日已完成" else "打卡",
                    onClick = {
                        vm.update(SickCheckIn(today, item))
                        vm.notify("已打卡")
                    },
                    primary = true,
                    modifier = Modifier.weight(1f),
                )
                // Recovering closes the sheet right away through onDismiss, which clears
                // sickDetail on the screen.
                RetroButton(
                    text = "康复",
                    onClick = {
                        vm.update(SickRecover(item, today))
                        vm.notify("已归档到康复记录")
                        onDismiss()
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// ----- 药品编辑弹层 -----
@Composable
private fun MedicineEditSheet(
    item: MedicineItem?,
    onDismiss: () -> Unit,
    onSave: (MedicineItem) -> Unit,
    onDelete: (() -> Unit)?,
) {
    // Every field is keyed on item?.id, so opening a different medicine resets the fields, while
    // all new-item sessions share the null key.
    var name by remember(item?.id) { mutableStateOf(item?.name ?: "") }
    var effect by remember(item?.id) { mutableStateOf(item?.effect ?: "") }
    var takeOnly by remember(item?.id) { mutableStateOf(item?.takeOnly ?: "") }
    var askCheck by remember(item?.id) { mutableStateOf(item?.askOnCheckIn ?: false) }
    var dosePerDay by remember(item?.id) { mutableStateOf(item?.dosePerDay?.toString() ?: "") }
    var dosePerTime by remember(item?.id) { mutableStateOf(item?.dosePerTime?.toString() ?: "") }
    // Expiry, total and remaining come from the first box when it has them, and otherwise from the
    // item-level fields of the same name.
    var expireDate by remember(item?.id) { mutableStateOf(item?.boxList()?.firstOrNull()?.expireDate ?: item?.expireDate) }
    var totalCount by remember(item?.id) { mutableStateOf((item?.boxList()?.firstOrNull()?.totalCount ?: item?.totalCount)?.toString() ?: "") }
    var remaining by remember(item?.id) { mutableStateOf((item?.boxList()?.firstOrNull()?.remainingCount ?: item?.remainingCount)?.toString() ?: "") }
    var note by remember(item?.id) { mutableStateOf(item?.note ?: "") }
    var err by remember { mutableStateOf<String?>(null) }

    RetroSheet(title = if (item == null) "添加药品" else "编辑药品", onDismiss = onDismiss) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            AppTextField(value = name, onValueChange = { name = it }, label = "药品名")
            Spacer10()
            AppTextField(value = effect, onValueChange = { effect = it }, label = "作用 / 症状关键词")
            Spacer10()
            AppTextField(value = takeOnly, onValueChange = { takeOnly = it }, label = "仅当出现此症状时服用（可留空）")
            Spacer10()
            ToggleRow("打卡时询问症状", askCheck) { askCheck = it }
            Spacer10()
            AppTextField(value = dosePerDay, onValueChange = { dosePerDay = it }, label = "一天几次")
            Spacer10()
            AppTextField(value = dosePerTime, onValueChange = { dosePerTime = it }, label = "一次几片")
            Spacer10()
            DateField(value = expireDate, onValueChange = { expireDate = it }, label = "有效期至（可留空）")
            Spacer10()
            AppTextField(value = totalCount, onValueChange = { totalCount = it }, label = "总数（片）")
            Spacer10()
            AppTextField(value = remaining, onValueChange = { remaining = it }, label = "余量（片）")
            Spacer10()
            AppTextField(value = note, onValueChange = { note = it }, label = "备注")

            ErrorText(err)

            Box(Modifier.height(14.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                RetroButton("取消", onDismiss, modifier = Modifier.weight(1f))
                RetroButton(
                    text = "保存",
                    onClick = {
                        try {
                            // 只保存第一盒的信息
                            val nextBox = MedicineBox(
                                id = item?.boxList()?.firstOrNull()?.id ?: "",
                                expireDate = expireDate,
                                totalCount = totalCount.toIntOrNull(),
                                remainingCount = remaining.toIntOrNull(),
                            )
                            // validateCounts returns a message or null; a message is thrown so the
                            // catch below shows it through err and onSave is not called.
                            val e = MedicinesLogic.validateCounts(nextBox)
                            if (e != null) throw IllegalArgumentException(e)

                            // Count text goes through toIntOrNull, so text such as "abc" is saved
                            // as null rather than failing; a new item gets an empty id and keeps
                            // no createdAt.
                            onSave(
                                MedicineItem(
                                    id = item?.id ?: "",
                                    name = name,
                                    effect = effect,
                                    takeOnly = takeOnly,
                                    askOnCheckIn = askCheck,
                                    dosePerDay = dosePerDay.takeIf { it.isNotBlank() }?.toIntOrNull(),
                                    dosePerTime = dosePerTime.takeIf { it.isNotBlank() }?.toIntOrNull(),
                                    expireDate = expireDate,
                                    totalCount = totalCount.toIntOrNull(),
                                    remainingCount = remaining.toIntOrNull(),
                                    boxes = listOf(nextBox),
                                    note = note,
                                    createdAt = item?.createdAt,
                                )
                            )
                        } catch (e: Throwable) {
                            // Any failure while building or saving, including a throw from onSave,
                            // ends up as the error text under the fields.
                            err = e.message
                        }
                    },
                    primary = true,
                    modifier = Modifier.weight(1f),
                )
                // Only the edit path receives an onDelete, so a new medicine shows just cancel and
                // save.
                if (onDelete != null) {
                    RetroButton("删除", onDelete, danger = true, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

// ----- 病情编辑弹层 -----
@Composable
private fun AddSickSheet(
    medicines: List<MedicineItem>,
    onDismiss: () -> Unit,
    onSave: (SickItem) -> Unit,
) {
    // Remembered without keys, so these start from their defaults (three doses, "morning", nothing
    // selected, reminders on) each time showAddSick brings the sheet into composition.
    val name = remember { mutableStateOf("") }
    val doseMode = remember { mutableStateOf(3) }
    val slot = remember { mutableStateOf("morning") }
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    val remind = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    RetroSheet("添加病情", onDismiss) {
        // The helper returns a composable lambda that is invoked at once with all the state
        // holders and both callbacks, so it reads and writes the same state kept here.
        AddSickSheetContent(medicines, name, doseMode, slot, selected, remind, error, onDismiss, onSave)()
    }
}

@Composable
internal fun Spacer10() {
    Box(Modifier.height(10.dp))
}

/**
 * Renders nothing for null; otherwise an 8dp gap and the message in bold danger color.
 */
@Composable
internal fun ErrorText(text: String?) {
    if (text != null) {
        Box(Modifier.height(8.dp))
        Text(text, fontSize = 12.sp, fontWeight = FontWeight.W800, color = Retro.danger)
    }
}

/**
 * Lets the sheet write item?.boxList() while still using the same box list as the row cards.
 */
private fun MedicineItem.boxList(): List<MedicineBox> = MedicinesLogic.boxList(this)
