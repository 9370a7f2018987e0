/*
 * Shows the heading of the full exam section, with the number of exams in data, in small, heavy
 * gray text padded to line up with the cards.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.theme.Retro

internal class AllExamsHeader(private val data: AppData) {

    @Composable
    fun LazyItemScope.Content() {
        // The count is read from the AppData given to the constructor, so showing a new count
        // needs a new AllExamsHeader built from the updated data.
        Text("全部考试（${data.exams.size}）",
            color = Retro.gray, fontSize = 13.sp, fontWeight = FontWeight.W900,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).padding(top = 6.dp, bottom = 6.dp))
    }
}
