/*
 * Draws the input form for a new sick record. Every field lives in a MutableState the caller owns,
 * so edits write straight back to that state and the draft stays with the caller when this object
 * is rebuilt. The form asks for a name, doses per day, a morning or evening slot when dosing once
 * a day, medicines ticked from the library and a reminder switch; save builds a SickItem from the
 * current states and hands it to onSave, showing any thrown message as the error.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.domain.model.MedicineItem
import com.selrovan.android.domain.model.SickItem
import com.selrovan.android.domain.model.SickMed
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.EmptyHint
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.ToggleRow
import com.selrovan.android.ui.components.borderW
import com.selrovan.android.ui.components.ctrlRadius
import com.selrovan.android.ui.theme.Retro

/**
 * selected holds medicine ids; error is only written by a failed save in this code, so clearing it
 * is up to the caller.
 */
internal class AddSickSheetContent(
    private val medicines: List<MedicineItem>,
    private val name: MutableState<String>,
    private val doseMode: MutableState<Int>,
    private val slot: MutableState<String>,
    private val selected: MutableState<Set<String>>,
    private val remind: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val onSave: (SickItem) -> Unit,
) {

    @Composable
    operator fun invoke() {
        // The whole form scrolls, so a long medicine list stays reachable in a short sheet.
        Column(Modifier.verticalScroll(rememberScrollState())) {
            AppTextField(name.value, { name.value = it }, label = "病情名称")
            Spacer10()
            Text("每天几次", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Box(Modifier.height(4.dp))
            val doseFlow = Arrangement.spacedBy(6.dp)
            Row(horizontalArrangement = doseFlow) {
                // Each button sets doseMode to 1, 2 or 3; the one equal to the current value is
                // drawn as primary.
                listOf(1 to "一天1次", 2 to "一天2次", 3 to "一天3次").forEach { (v, l) ->
                    RetroButton(text = l, onClick = { doseMode.value = v }, primary = doseMode.value == v, compact = true)
                }
            }
            // Switching to 2 or 3 hides the slot picker but keeps the last slot, which still goes
            // into the saved item.
            if (doseMode.value == 1) {
                Spacer10()
                Text("服用时段", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
                Box(Modifier.height(4.dp))
                Row(horizontalArrangement = doseFlow) {
                    RetroButton("早上", { slot.value = "morning" }, primary = slot.value == "morning", compact = true)
                    RetroButton("晚上", { slot.value = "evening" }, primary = slot.value == "evening", compact = true)
                }
            }
            Spacer10()
            Text("关联药品（点击选择）", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Box(Modifier.height(6.dp))
            // With an empty library nothing can match, so a save then always carries an empty
            // medicines list.
            if (medicines.isEmpty()) {
                EmptyHint("药品库是空的，先去添加药品")
            } else {
                medicines.forEach { m ->
                    val picked = selected.value.contains(m.id)
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 40.dp)
                            .clickable {
                                // Set minus and plus return new sets, and assigning one triggers
                                // recomposition: {a} tapped on b gives {a, b}, then tapped on a
                                // gives {b}.
                                selected.value = if (picked) selected.value - m.id else selected.value + m.id
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // An 18 dp box stands in for a checkbox: orange with a tick when picked,
                        // input background otherwise.
                        Box(
                            Modifier
                                .size(18.dp)
                                .border(borderW, Retro.border, RoundedCornerShape(ctrlRadius))
                                .background(
                                    if (picked) Retro.orange else Retro.inputBg,
                                    RoundedCornerShape(ctrlRadius),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (picked) {
                                Text("✓", color = Retro.accentFg, fontSize = 11.sp, fontWeight = FontWeight.W900)
                            }
                        }
                        Box(Modifier.size(8.dp))
                        Text(m.name, Modifier.weight(1f), color = Retro.ink, fontSize = 14.sp, fontWeight = FontWeight.W700)
                        // A missing dosePerTime shows as 1, the same default perTime gets on save.
                        Text("一次${m.dosePerTime ?: 1}片", color = Retro.gray, fontSize = 11.sp)
                    }
                }
            }
            Spacer10()
            // remind is copied into the SickItem as is; nothing in this form schedules a reminder.
            ToggleRow(
                label = "开启提醒",
                checked = remind.value,
                onChange = { remind.value = it },
            )
            ErrorText(error.value)
            Box(Modifier.height(14.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Cancel only calls onDismiss and leaves the states intact.
                RetroButton("取消", onDismiss, modifier = Modifier.weight(1f))
                RetroButton("保存", {
                    // Exceptions thrown while building the SickItem or inside onSave are caught;
                    // the message, which may be null, becomes the error.
                    runCatching {
                        onSave(
                            SickItem(
                                name = name.value,
                                doseMode = doseMode.value,
                                slot = slot.value,
                                // Follows the selection order; ids with no matching medicine are skipped.
                                medicines = selected.value
                                    .mapNotNull { id -> medicines.firstOrNull { it.id == id } }
                                    .map { SickMed(id = it.id, name = it.name, perTime = it.dosePerTime ?: 1) },
                                remind = remind.value,
                            ),
                        )
                    }.onFailure { error.value = it.message }
                }, primary = true, modifier = Modifier.weight(1f))
            }
        }
    }
}
