/*
 * Draws the header of a materials list: a title, a subtitle joining the current path with the
 * material count, two tappable labels, and a divider. The labels open nothing themselves. Each
 * only sets its caller-owned MutableState flag to true, so the screen holding those flags decides
 * what appears and when to reset them.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.theme.Retro

internal class MaterialsFolderHeader(
    private val path: String,
    private val materials: List<MaterialItem>,
    private val showAddFolder: MutableState<Boolean>,
    private val showAddMaterial: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title column all the width the labels leave, which pushes the
            // labels to the right edge.
            Column(Modifier.weight(1f)) {
                Text("学习资料", fontSize = 20.sp, fontWeight = FontWeight.W900, color = Retro.ink)
                // For example, path "/notes" with 3 materials gives "/notes · 共 3 份", and an empty
                // list shows 0.
                Text(
                    "$path · 共 ${materials.size} 份",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W600,
                    color = Retro.gray,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            // Padding comes after clickable, so the padded area also takes taps. Setting an
            // already-true flag changes nothing.
            Text(
                "＋文件夹",
                fontSize = 13.sp,
                fontWeight = FontWeight.W800,
                color = Retro.gray,
                modifier = Modifier
                    .clickable { showAddFolder.value = true }
                    .padding(horizontal = 6.dp, vertical = 4.dp)
            )
            // Uses the same tap pattern as the folder label, but it is orange and sets
            // showAddMaterial.
            Text(
                "＋添加",
                fontSize = 13.sp,
                fontWeight = FontWeight.W800,
                color = Retro.orange,
                modifier = Modifier
                    .clickable { showAddMaterial.value = true }
                    .padding(horizontal = 6.dp, vertical = 4.dp)
            )
        }
        // The divider is emitted after the Row, not inside it, and the Box adds only inset
        // padding.
        Box(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            RetroDivider()
        }
    }
}
