/*
 * Builds a screen of module entry tiles. MoreScreen pairs each module id with an icon and label
 * and drops the ids that ModulesLogic reports as hidden under the settings' hiddenModules. It
 * passes the remaining list and the navigation callback to AllFeaturesSection, which is shown as
 * the single item of a lazy column. GridEntry draws one fixed-height tile with a border and
 * background, and it calls its click handler when tapped.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.ModulesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.theme.Retro

/**
 * Every GridEntry gets this height whatever its label, so tiles in a row line up.
 */
internal val GRID_CELL_H: Dp = 74.dp
internal val GRID_GAP: Dp = 8.dp

@Composable
fun MoreScreen(vm: AppViewModel, data: AppData, onNavigate: (String) -> Unit) {
    val hidden = data.settings.hiddenModules
    // Each entry is id to (icon to label), and only the id is checked against hidden. The filter
    // keeps this order, and if every id is hidden the section receives an empty list.
    val items = listOf(
        "habits" to ("✅" to "习惯打卡"),
        "exams" to ("📝" to "考试"),
        "grades" to ("🎓" to "成绩 / 绩点"),
        "medicines" to ("💊" to "药品"),
        "retainer" to ("🦷" to "牙套"),
        "trash" to ("🗑" to "回收站"),
        "settings" to ("⚙" to "设置"),
    ).filter { !ModulesLogic.isHidden(hidden, it.first) }

    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // A new section is built on each recomposition, and its Content is called inside the
        // section's own scope.
        item { with(AllFeaturesSection(items, onNavigate)) { Content() } }
    }
}

@Composable
internal fun GridEntry(icon: String, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clickable comes before padding, so the tap area covers the whole bordered tile, not just the
    // inset content.
    Box(
        modifier = modifier
            .height(GRID_CELL_H)
            .border(2.dp, Retro.border, RoundedCornerShape(2.dp))
            .background(Retro.buttonBg, RoundedCornerShape(2.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Text(icon, fontSize = 22.sp, lineHeight = 26.sp)
            Spacer(Modifier.height(2.dp))
            // Limited to one line, so a long label cannot wrap and overflow the fixed cell height.
            Text(
                label,
                color = Retro.ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.W800,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}
