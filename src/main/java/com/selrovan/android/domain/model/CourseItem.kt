/*
 * Serializable course record with credit, score and GPA fields, all defaulted; semester may be
 * null.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class CourseItem(
    val id: String = "",
    val subject: String = "",
    val credit: Int = 0,
    val score: Double = 0.0,
    val gpa: Double = 0.0,
    val creditGpa: Double = 0.0,
    val semester: String? = null
)
