/*
 * Single-character markers put in front of widget lines. line joins mark and body with one space,
 * so line(DONE, "x") gives "✓ x".
 */
package com.selrovan.android.widget

object WidgetMarks {
    const val NOW = "▶"
    const val TODO = "○"
    const val DONE = "✓"
    const val PLAIN = "•"

    val ALL = listOf(NOW, TODO, DONE, PLAIN)

    fun line(mark: String, body: String) = "$mark $body"
}
