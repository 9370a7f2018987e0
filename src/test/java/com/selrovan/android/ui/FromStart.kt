package com.selrovan.android.ui

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.selrovan.android.LifeApplication
import com.selrovan.android.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Each test starts the app (the real MainActivity) and taps the [tab] in the tab bar. */
abstract class FromStart(private val tab: String) {
    // Robolectric makes a new Application for each test, but AndroidViewModelFactory keeps the
    // first one in a static field, so the activity's AppViewModel would go on using the first
    // test's database. Clearing it before the activity starts gives each test its own app.
    @get:Rule(order = 0) val freshViewModels = object : ExternalResource() {
        override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .run { isAccessible = true; set(null, null) }
    }
    @get:Rule(order = 0) val drain = DrainMainLooper()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Before fun openTab() { tap(tab) }

    // Scrolls a node into view first when it sits in a scrolling parent.
    fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).apply { runCatching { performScrollTo() } }.performClick()
    fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    fun shows(text: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    fun gone(text: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    fun stored() = runBlocking { (rule.activity.application as LifeApplication).repository.snapshot() }
}

/**
 * Runs what the main looper still holds once the compose rule has closed the activity (so it goes
 * outside that rule). Compose keeps one AndroidUiDispatcher.Main for the whole JVM. When a test ends
 * with its callback queued, Robolectric drops the callback between tests and the dispatcher never
 * runs again. Its snapshot manager then stops applying state written outside composition (a picker's
 * result, a background callback), and every later test that waits for idle after such a write hangs.
 * A test whose job writes the screen's state from another thread waits for that job to end.
 */
class DrainMainLooper : ExternalResource() {
    override fun after() = shadowOf(Looper.getMainLooper()).idle()
}
