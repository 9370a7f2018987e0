/*
 * Draws one trash entry for a lazy list by its index into items. The card title and type tag come
 * from TrashLogic.trashLabel, with a deletion line and two buttons under them. Restore uses
 * TrashRestoreEntry, which holds the AppData given at construction. Permanent delete uses
 * TrashPurgeEntry, which works on the trash current inside vm.update.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.TrashLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TrashEntry
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.theme.Retro

// Renders one trash entry as a card with its deletion date and restore / permanent-delete actions.
class TrashEntryItem(
    private val items: List<TrashEntry>,
    private val vm: AppViewModel,
    private val data: AppData,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // index must come from the same items list, since an index out of range throws here.
        val entry = items[index]
        // The first part of the pair is the tag text and the second is the card title.
        val (label, title) = TrashLogic.trashLabel(entry)
        // The deletion line keeps the first 10 characters of deletedAt, and a null deletedAt shows
        // a dash.
        SectionCard(
            title = title,
            headerContent = { TrashEntryTypeTag(label)() },
            content = {
                Text(
                    text = "删除于 " + (entry.deletedAt?.take(10) ?: "—"),
                    fontSize = 11.sp,
                    color = Retro.gray,
                    fontWeight = FontWeight.W600
                )
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // data is a key because TrashRestoreEntry captures it, so a new AppData gives
                    // a new handler that holds that snapshot.
                    val restoreEntry = remember(vm, data, entry) {
                        TrashRestoreEntry(vm, data, entry)
                    }
                    RetroButton(
                        text = "恢复",
                        onClick = restoreEntry,
                        compact = true
                    )
                    Box(
                        modifier = Modifier.width(6.dp)
                    )
                    // No data key is needed here, because TrashPurgeEntry reads the trash from the
                    // state passed into vm.update.
                    val permanentDeleteEntry = remember(vm, entry) {
                        TrashPurgeEntry(vm, entry)
                    }
                    RetroButton(
                        text = "彻底删除",
                        onClick = permanentDeleteEntry,
                        danger = true,
                        compact = true
                    )
                }
            }
        )
    }
}
