/*
 * Serializable value pairing a tag's name with its color, both plain strings.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class CourseTag(
    val name: String,
    val color: String
)
