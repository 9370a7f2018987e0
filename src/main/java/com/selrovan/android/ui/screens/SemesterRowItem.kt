/*
 * Draws the header row above one semester's courses, with the semester name on the left taking the
 * free width and a tag with that semester's GPA on the right.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.domain.GradesLogic
import com.selrovan.android.ui.components.RetroTag
import com.selrovan.android.ui.theme.Retro

@Composable
fun LazyItemScope.SemesterRowItem(group: GradesLogic.SemesterGroup) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp).padding(top = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Because the name is weighted, the tag is measured first and keeps its width, and the
        // name gets whatever width remains.
        Text(
            text = group.semester,
            fontWeight = FontWeight.Black,
            fontSize = 13.sp,
            color = Retro.gray,
            modifier = Modifier.weight(1f)
        )
        // String concatenation renders the GPA through its toString, so a null value reads "GPA —"
        // and a value of 3.2 reads "GPA 3.2".
        RetroTag(text = "GPA " + (group.gpa ?: "—"), bg = Retro.tagBg)
    }
}
