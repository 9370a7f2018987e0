package com.selrovan.android.ui.components

import androidx.compose.ui.unit.sp

/** Type scale: four sizes, plus the two smaller XS steps. */
object TypeScale {
    val HERO = 22.sp
    val TITLE = 15.sp
    val BODY = 13.sp
    val CAPTION = 11.sp
    val BODY_XS = 12.sp
    val CAPTION_XS = 10.sp
}
