/*
 * Shared dp spacing values, held as read-only properties of a single object.
 */
package com.selrovan.android.ui.components

import androidx.compose.ui.unit.dp

/** 4dp grid: 4 / 8 / 12, between-card 10. */
object Spacing {
    val TIGHT = 4.dp
    val INNER = 8.dp
    val CARD_PAD = 12.dp
    val BETWEEN_CARDS = 10.dp
}
