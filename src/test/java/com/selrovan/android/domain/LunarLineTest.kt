package com.selrovan.android.domain

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

// Conscrypt off: it reads android.os.Build outside the sandbox, from the android-all jar that compiles the app.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class LunarLineTest {
    @Test fun lunarLine() {
        assertEquals("农历正月初一", LunarLogic.homeLunarLine("2024-02-10"))
        assertEquals("农历五月十七", LunarLogic.homeLunarLine("2025-06-12"))
        assertEquals("农历闰六月二十", LunarLogic.homeLunarLine("2025-08-13"))
        assertEquals("农历腊月三十", LunarLogic.homeLunarLine("2024-02-09"))
    }
}
