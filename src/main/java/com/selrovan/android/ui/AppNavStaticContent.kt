/*
 * Supplies one composable lambda that draws a snackbar as a full-width Retro.ink box with a thin
 * border and bold Retro.cream text; held in an object, the same lambda instance is reused wherever
 * it is passed.
 */
package com.selrovan.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.ui.components.borderW
import com.selrovan.android.ui.theme.Retro

internal object AppNavStaticContent {
    /**
     * Only the message text is rendered; an action label or dismiss action carried by SnackbarData
     * gets no button here.
     */
    val snackbar: @Composable (SnackbarData) -> Unit =
        { snackbarData ->
                val shape = RoundedCornerShape(2.dp)

                Box(
                    modifier =
                        Modifier
                            .padding(horizontal = 12.dp)
                            .padding(bottom = 12.dp)
                            .fillMaxWidth()
                            .background(Retro.ink, shape)
                            .border(borderW, Retro.border, shape)
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Modifier order above sets spacing: padding before background forms the outer
                    // margin, padding after border insets the text inside the box.
                    Text(
                        text = snackbarData.visuals.message,
                        color = Retro.cream,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        fontWeight = FontWeight.W700,
                    )
                }
            }
}
