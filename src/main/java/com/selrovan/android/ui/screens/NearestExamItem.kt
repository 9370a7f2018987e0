/*
 * Draws the hero card for an exam held today. It shows a small label, the subject in large type,
 * and a line with the date and the number of unfinished review tasks out of the total, all in the
 * accent foreground color at different opacities.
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
import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.ui.components.CardWeight
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.theme.Retro

internal class NearestExamItem(private val nearest: ExamsLogic.ExamOverview) {

    @Composable
    fun LazyItemScope.Content() {
        SectionCard(title = "", weight = CardWeight.HERO) {
            // The lower opacity keeps this label visually behind the full-strength subject line.
            Text("今天考试", color = Retro.accentFg.copy(alpha = 0.8f), fontSize = 12.sp, fontWeight = FontWeight.W800)
            Text(nearest.exam.subject, color = Retro.accentFg, fontSize = 26.sp,
                fontWeight = FontWeight.W900, lineHeight = 30.sp, modifier = Modifier.padding(top = 2.dp))
            // Reads as remaining over total; for example, 3/5 means three of five review tasks are
            // still open.
            Text(
                "${nearest.exam.date} · 复习任务 ${nearest.reviewRemaining}/${nearest.reviewTotal} 未完成",
                color = Retro.accentFg.copy(alpha = 0.82f), fontSize = 12.sp, fontWeight = FontWeight.W700,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
