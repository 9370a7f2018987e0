/*
 * Holds the display strings, colors and route string for one grid cell.
 */
package com.selrovan.android.ui.screens

import androidx.compose.ui.graphics.Color

internal data class GridCell(
    val icon: String,
    val num: String,
    val label: String,
    val sub: String,
    val bg: Color,
    val fg: Color,
    val route: String,
)
