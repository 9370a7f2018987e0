/*
 * Draws the heading row above one medicine group in a lazy list: the group's name followed by its
 * item count in full-width parentheses, in small heavy gray text.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.domain.MedicinesLogic
import com.selrovan.android.ui.theme.Retro

// group header item content：同名药品一组，组名 + 数量。
internal class MedicineGroupHeaderItem(
    private val group: MedicinesLogic.MedicineGroup
) {
    /**
     * The count is read from group.items.size each time this composes, so a group named X holding
     * three items shows X（3）.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Indents 12dp on both sides and adds 10dp above, with no bottom padding, so the header
        // sits close to the rows beneath it.
        Text(
            "${group.name}（${group.items.size}）",
            Modifier.padding(horizontal = 12.dp).padding(top = 10.dp),
            color = Retro.gray,
            fontSize = 13.sp,
            fontWeight = FontWeight.W900
        )
    }
}
