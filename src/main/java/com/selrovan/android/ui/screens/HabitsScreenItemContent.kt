/*
 * Renders a lazy-list item: a SectionCard with a fixed title that holds the habits section
 * content.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.ui.components.SectionCard

/**
 * showAdd is not read here; it is only passed down so the nested guide can change it.
 */
@Composable
internal fun LazyItemScope.HabitsScreenItemContent(showAdd: MutableState<Boolean>) {
                    SectionCard("习惯打卡") {
                        HabitsScreenSectionContent(showAdd)
                    }
                }
