/*
 * Renders a small gray note about screenshot-based schedule recognition, followed by a full-width
 * button that opens the image import. The only state it touches is the caller's aiOpen flag, which
 * the button sets to true.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.theme.Retro

@Composable
private fun ColumnScope.ScheduleImportAiButton(aiOpen: MutableState<Boolean>) {
    Text(
        "截图课表 → 识别成课程。AI 只做「规则解析不了」的兜底，失败不影响前两条通道。",
        color = Retro.gray,
        fontSize = 11.sp,
        fontWeight = FontWeight.W600,
    )
    Spacer(modifier = Modifier.height(8.dp))
    // This button never sets the flag back to false, so closing is left to whoever holds aiOpen.
    RetroButton("打开识图导入", { aiOpen.value = true }, fillWidth = true)
}
