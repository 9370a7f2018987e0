/*
 * Wide from 600 dp up; content width caps at 720, e.g. 900 gives 720.
 */
package com.selrovan.android.ui

/** 宽屏判定与宽屏下内容区的最大宽度（dp）。 */
object AdaptiveLayout {
    fun isWide(widthDp: Int): Boolean = widthDp >= 600

    fun contentMaxWidthDp(windowDp: Int): Int = minOf(windowDp, 720)
}
