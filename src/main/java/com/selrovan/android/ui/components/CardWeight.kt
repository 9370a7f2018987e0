package com.selrovan.android.ui.components

/** Visual weight levels for cards. */
enum class CardWeight { FRAMED, HERO, BLOCK, PLAIN }
