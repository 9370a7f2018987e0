/*
 * Picks the text of the generate button in an exam card row: once the exam's reviewGenerated flag
 * is set, the label offers to regenerate the tasks instead of generating them for the first time.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.ui.theme.Retro

internal class ExamCardGenerateLabel(private val overview: ExamsLogic.ExamOverview) {

    @Composable
    fun RowScope.Content() {
        Text(
            if (overview.exam.reviewGenerated) "重新生成任务" else "生成复习任务",
            color = Retro.ink, fontWeight = FontWeight.W800,
        )
    }
}
