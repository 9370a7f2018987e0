package com.selrovan.android.ui.components

import androidx.compose.ui.unit.sp

/** Type scale: four sizes only. */
object TypeScale {
    val HERO = 22.sp
    val TITLE = 15.sp
    val BODY = 13.sp
    val CAPTION = 11.sp
}
