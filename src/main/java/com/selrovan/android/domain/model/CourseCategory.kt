/*
 * Fixed set of course categories, each pairing a lookup key with a display label.
 */
package com.selrovan.android.domain.model

enum class CourseCategory(val key: String, val label: String) {
    LECTURE("lecture", "理论课"),
    LAB("lab", "实验/上机"),
    PE("pe", "体育"),
    ENGLISH("english", "外语"),
    GENERAL("general", "通识/选修"),
    OTHER("other", "其他");

    companion object {
        /** Unknown or null keys map to [OTHER]. */
        fun of(key: String?): CourseCategory =
            entries.firstOrNull { it.key == key } ?: OTHER
    }
}
