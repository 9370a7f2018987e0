/*
 * Lays out entries as a three-column grid in a titled section card, and tapping a cell passes its
 * route to onNavigate.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.selrovan.android.ui.components.SectionCard

/**
 * Each entry is a route plus the two values its cell shows; list order sets cell order, left to
 * right and then top down.
 */
internal class AllFeaturesSection(
    private val entries: List<Pair<String, Pair<String, String>>>,
    private val onNavigate: (String) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        SectionCard("全部功能") {
            // Seven entries give rows of 3, 3 and 1; an empty list draws no rows.
            entries.chunked(3).forEachIndexed { rowIndex, rowItems ->
                if (rowIndex > 0) Spacer(Modifier.height(GRID_GAP))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(GRID_GAP),
                    verticalAlignment = Alignment.Top
                ) {
                    // The route is used only by the click handler, while info supplies the cell's
                    // two displayed values.
                    rowItems.forEach { (route, info) ->
                        GridEntry(
                            info.first,
                            info.second,
                            Modifier.weight(1f)
                        ) { onNavigate(route) }
                    }

                    // Fill short rows so every cell keeps the same width
                    repeat(3 - rowItems.size) {
                        Spacer(modifier = Modifier.weight(1f).height(GRID_CELL_H))
                    }
                }
            }
        }
    }
}
