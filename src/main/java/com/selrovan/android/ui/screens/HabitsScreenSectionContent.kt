/*
 * Renders the habits section body as an EmptyGuide with a fixed title and action label. The guide
 * appears whenever this composable runs, because the code checks no habit count.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.ui.components.EmptyGuide

@Composable
internal fun ColumnScope.HabitsScreenSectionContent(showAdd: MutableState<Boolean>) {
                        // Tapping the action sets the shared showAdd state to true, and any
                        // composable that reads it recomposes.
                        EmptyGuide(
                            title = "还没有习惯",
                            action = "＋ 新建第一个习惯",
                            onAction = { showAdd.value = true },
                        )
                    }
