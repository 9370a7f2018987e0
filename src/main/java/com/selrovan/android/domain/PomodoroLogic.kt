/*
 * Holds the fixed Pomodoro modes with their durations and the pure rules for choosing the next
 * mode and formatting a countdown.
 */
package com.selrovan.android.domain

import kotlin.math.max

object PomodoroLogic {
    enum class Mode(val label: String, val seconds: Int) {
        WORK("专注", 25 * 60),
        SHORT("短休", 5 * 60),
        LONG("长休", 15 * 60),
    }

    /**
     * @param current 当前模式
     * @param completedCount 已完成专注的 **总数**（不是模 4）。
     *   —— 第 N 次专注完成后调用：若 N % 4 == 0 进长休，否则短休。
     */
    fun nextMode(current: Mode, completedCount: Int): Mode {
        // Any break mode always leads back to WORK, whatever the count.
        if (current != Mode.WORK) return Mode.WORK
        // Without the > 0 check a count of 0 would give LONG; here 0 gives SHORT, 3 gives SHORT,
        // and 8 gives LONG.
        return if (completedCount > 0 && completedCount % 4 == 0) Mode.LONG else Mode.SHORT
    }

    fun formatTime(totalSeconds: Int): String {
        // Negative input is clamped, so -5 shows as "00:00".
        val s = max(0, totalSeconds)
        val m = s / 60
        val r = s % 60
        // Minutes do not roll into hours: 3725 gives "62:05".
        return "%02d:%02d".format(m, r)
    }
}
