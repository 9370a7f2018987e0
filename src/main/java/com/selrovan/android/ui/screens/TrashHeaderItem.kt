/*
 * Draws the head of the trash list: a title row with the entry count, then either an empty notice
 * card or a clear-all row. The count and the choice between the two both come from the AppData
 * given at construction, so they change only when the item is built again with new data. Clearing
 * goes through vm.update with TrashClearAll, followed by a notice.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.BlockRow
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.theme.Retro

internal class TrashHeaderItem(
    private val data: AppData,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .padding(top = 8.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "回收站",
                modifier = Modifier.weight(1f),
                color = Retro.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.W900,
            )
            // The count is data.trash.size.
            Text("${data.trash.size} 项", color = Retro.gray, fontSize = 12.sp, fontWeight = FontWeight.W800)
        }
        if (data.trash.isEmpty()) {
            // The notice card is given an empty title.
            SectionCard("") {
                Text(
                    "回收站是空的。删除的项目会保留 30 天。",
                    color = Retro.gray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W700,
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Keyed only on vm, because the lambda captures no data. It can stay the same
                // across data changes.
                val clearTrash =
                    remember(vm) {
                        {
                            // The notice is sent as soon as update returns and does not wait for
                            // the stored result. No confirmation step comes before clearing.
                            vm.update(TrashClearAll())
                            vm.notify("已清空回收站")
                        }
                    }
                BlockRow("清空回收站", clearTrash)
            }
        }
    }
}
