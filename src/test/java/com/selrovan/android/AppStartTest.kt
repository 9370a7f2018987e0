/*
 * Starts the real MainActivity under Robolectric with native graphics and waits for idle. It
 * gathers every text in the unmerged semantics tree and prints them, draws the decor view into a
 * bitmap saved as target/start-screen.png, and asserts that today's date header is among the
 * texts. The expected header is built from LocalDate.now(), so a run that crosses midnight can
 * fail.
 */
package com.selrovan.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the real LifeApplication and MainActivity under Robolectric;
 * prints the text on the first screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun appStartsOnHome() {
        rule.waitForIdle()
        val texts = mutableListOf<String>()
        // Walks depth-first and collects each node's Text values in tree order.
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.children.forEach(::walk)
        }
        // The unmerged tree gives each Text node separately, instead of merging them into a
        // parent's semantics.
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println(texts.joinToString("\n", "--- screen text ---\n", "\n-------------------"))

        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's size after layout.
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing waits for idle so the composition has settled first.
        rule.runOnIdle { view.draw(Canvas(bmp)) }
        val png = File("target/start-screen.png")
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")

        val d = LocalDate.now()
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so value - 1 indexes "一二三四五六日".
        // A Wednesday (value 3) picks index 2, "三". On failure the message is the whole list of
        // texts.
        assertTrue(texts.toString(), "${d.monthValue}月${d.dayOfMonth}日 · 周${"一二三四五六日"[d.dayOfWeek.value - 1]}" in texts)
    }
}
