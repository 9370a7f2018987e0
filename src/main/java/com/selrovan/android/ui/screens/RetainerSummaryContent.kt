/*
 * Renders the hero card for the current retainer period from a precomputed
 * RetainerLogic.FullSummary. A null summary yields one prompt line. Otherwise summary.base.due
 * picks both the large headline and the subline, and detail lines follow. A record button at the
 * bottom forwards to the supplied callback. RetainerSummaryItem builds the class and calls
 * Content, so list code can use it as one lazy item.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.domain.RetainerLogic
import com.selrovan.android.ui.components.CardWeight
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.ctrlRadius
import com.selrovan.android.ui.theme.Retro

/** Summary card of the current retainer period, with a button that opens the record dialog. */
internal class RetainerSummaryContent(
    private val summary: RetainerLogic.FullSummary?,
    private val showRecord: () -> Unit,
) {
    /**
     * The receiver ties this to a lazy list item, though the body uses no members of that scope.
     */
    @Composable
    fun LazyItemScope.Content() {
        // HERO weight marks this as the prominent card; the title is a fixed string.
        SectionCard("\u6362\u7259\u5957", weight = CardWeight.HERO) {
            // A null summary means no change date has been recorded, so only a prompt line is
            // shown and no numbers are read.
            if (summary == null) {
                Text("\u8fd8\u6ca1\u6709\u8bb0\u5f55\u8fc7\u6362\u7259\u5957\u65e5\u671f", color = Retro.accentFg.copy(alpha = 0.85f), fontSize = 14.sp, fontWeight = FontWeight.W700)
            } else {
                // When due, a fixed text replaces the count; otherwise daysLeft is shown with a
                // fixed suffix, so daysLeft 3 renders as 3 plus that suffix.
                Text(
                    if (summary.base.due) "\u8be5\u6362\u4e86" else "${summary.base.daysLeft} \u5929",
                    color = Retro.accentFg,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.W900,
                    lineHeight = 38.sp,
                )
                // overdueDays is read only when due; otherwise a fixed caption appears.
                Text(
                    if (summary.base.due) "\u5df2\u8d85\u671f ${summary.base.overdueDays} \u5929" else "\u8ddd\u79bb\u4e0b\u6b21\u66f4\u6362",
                    color = Retro.accentFg.copy(alpha = 0.85f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W800,
                )
                // Combines summary.number and base.dayInPeriod; the period length in this caption
                // is a literal and is not read from the summary.
                Text(
                    "\u7b2c ${summary.number} \u526f \u00b7 \u5468\u671f\u7b2c ${summary.base.dayInPeriod} \u5929 \u00b7 \u6bcf 10 \u5929\u4e00\u526f",
                    modifier = Modifier.padding(top = 6.dp),
                    color = Retro.accentFg.copy(alpha = 0.72f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W600,
                )
                // A blank lastChange, whether empty or only whitespace, hides this whole line, so
                // next is shown only alongside a last date.
                summary.base.lastChange.takeUnless { it.isBlank() }?.let { last ->
                    Text(
                        "\u4e0a\u6b21\u66f4\u6362 $last \u00b7 \u4e0b\u6b21 ${summary.base.next}",
                        modifier = Modifier.padding(top = 2.dp),
                        color = Retro.accentFg.copy(alpha = 0.72f),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.W600,
                    )
                }
            }
            // Sits outside the if/else, so it shows whether or not a summary exists. It only calls
            // showRecord; closing the dialog is left to the caller.
            Surface(
                onClick = showRecord,
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                shape = RoundedCornerShape(ctrlRadius),
                color = Retro.accentFg,
                contentColor = Retro.accentBg,
            ) {
                // The 12dp padding sets the size of the button's tappable area.
                Text("\u8bb0\u5f55\u6362\u7259\u5957\u65e5\u671f", modifier = Modifier.padding(12.dp))
            }
        }
    }
}

/**
 * A new RetainerSummaryContent is built on every call, with no state kept between recompositions.
 */
@Composable
internal fun LazyItemScope.RetainerSummaryItem(summary: RetainerLogic.FullSummary?, showRecord: () -> Unit) {
    // with supplies the instance as dispatch receiver while the surrounding LazyItemScope stays
    // the extension receiver, as Content's signature requires.
    with(RetainerSummaryContent(summary, showRecord)) { Content() }
}
