package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

/**
 * Start and end stay plain strings; nothing here parses, validates or orders them.
 */
@Serializable
data class Period(
    val index: Int,
    val name: String,
    val start: String,
    val end: String,
)
