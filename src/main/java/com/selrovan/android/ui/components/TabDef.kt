package com.selrovan.android.ui.components

/** One tab destination. */
data class TabDef(
    val route: String,
    val icon: String,
    val label: String,
)
