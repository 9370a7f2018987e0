package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.AppTextField

// 抽离 LazyColumn 的 item：分类与关键字
internal class CategoryAndKeywordItem(
    private val data: AppData,
    private val categoryState: MutableState<String>,
    private val keywordState: MutableState<String>
) {
    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Recomputed on every recomposition of this row; nothing caches it.
            val tags = TodoLogic.normalizeTags(data.settings.tags)
            CategoryDropdown(
                tags,
                categoryState.value,
                { categoryState.value = it },
                Modifier.width(104.dp)
            )
            Box(Modifier.size(8.dp))
            // weight(1f) gives the field all the width left after the fixed 104dp dropdown and the
            // 8dp gap.
            AppTextField(
                keywordState.value,
                { keywordState.value = it },
                "搜索标题/科目…",
                Modifier.weight(1f)
            )
        }
    }
}
