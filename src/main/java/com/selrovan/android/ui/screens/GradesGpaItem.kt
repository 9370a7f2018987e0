/*
 * Renders the hero card at the top of the grades list. One row shows the GPA figure, a "GPA" label
 * and the number of courses, which is pushed to the right. A caption below states the grading
 * scale. Everything comes from the two parameters, and the card keeps no state of its own.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.CardWeight
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.theme.Retro

@Composable
fun LazyItemScope.GradesGpaItem(gpa: Double?, data: AppData) {
    SectionCard(
        title = "成绩 / 绩点",
        weight = CardWeight.HERO
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            // A null GPA shows a dash; otherwise Double.toString prints it unrounded, so 3.75
            // reads "3.75".
            Text(
                text = gpa?.toString() ?: "—",
                color = Retro.accentFg,
                fontSize = 40.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 44.sp
            )
            Text(
                text = "GPA",
                modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
                color = Retro.accentFg.copy(alpha = 0.75f),
                fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // The weighted empty box takes all leftover row width, which pushes the course count
            // to the right edge.
            Box(Modifier.weight(1f))
            // This counts every course in data, not only those of one semester.
            Text(
                text = "${data.courses.size} 门课",
                modifier = Modifier.padding(bottom = 9.dp),
                color = Retro.accentFg.copy(alpha = 0.85f),
                fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
        // Fixed text listing the 4.5-point scale (90→4.5, 80→3.5, 70→2.5, 60→1.5); it is not
        // derived from gpa or data.
        Text(
            text = "南京农业大学 4.5 制（90→4.5 / 80→3.5 / 70→2.5 / 60→1.5）",
            modifier = Modifier.padding(top = 4.dp),
            color = Retro.accentFg.copy(alpha = 0.72f),
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
