/*
 * Draws the header row of the medicine screen: a large title on the left and a tappable add label
 * on the right. Tapping the label sets the shared showAddState to true.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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

import com.selrovan.android.ui.theme.Retro

// header item content：标题 + "+ 添加" 按钮。
internal class MedicinesHeaderItem(
    private val showAddState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title take all the width the add label leaves, which pushes the
            // label to the row's end even though the arrangement is Start.
            Text(
                "药品",
                Modifier.weight(1f),
                color = Retro.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.W900
            )
            // clickable comes before padding, so the padded area is part of the tap target. The
            // label only ever sets the flag to true and never clears it.
            Text(
                "＋添加",
                Modifier
                    .clickable { showAddState.value = true }
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                color = Retro.orange,
                fontSize = 13.sp,
                fontWeight = FontWeight.W800
            )
        }
    }
}
