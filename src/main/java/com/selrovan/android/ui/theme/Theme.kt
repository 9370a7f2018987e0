/*
 * Defines the light and dark colour sets, the corner shapes and the text styles, and installs them
 * together. SelroVanTheme picks one palette from the darkTheme flag. It publishes that palette
 * through LocalRetro for code that reads colours directly, and maps the same palette into a
 * Material colour scheme. The palette's ink and gray also feed the typography. contrastRatio and
 * the ForTest aliases let tests compare palette colours outside a composition.
 */
package com.selrovan.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

// ── Retro palette tokens ───────────────────────────────────────────────────────

private val C_INK    = Color(0xFF2F2B26)
private val C_ORANGE = Color(0xFFB07463)
private val C_BLUE   = Color(0xFF7D93A9)
private val C_YELLOW = Color(0xFFC8B28B)
private val C_CREAM  = Color(0xFFEDE5D7)
private val C_PAPER  = Color(0xFFF3EDE1)
private val C_GRAY   = Color(0xFF8A8178)
private val C_WHITE  = Color(0xFFFFFFFF)

private val D_CREAM    = Color(0xFF1E1E24)
private val D_PAPER    = Color(0xFF2C2831)
private val D_INK      = Color(0xFFF8F8F8)
private val D_GRAY     = Color(0xFFB9B9C2)
private val D_ORANGE   = Color(0xFF704838)
private val D_BLUE     = Color(0xFF294266)
private val D_YELLOW   = Color(0xFF2F4861)
private val D_DANGER   = Color(0xFF5E3338)
private val D_SURFACE  = Color(0xFF2D2932)
private val D_ACTIVE   = Color(0xFF3A353F)
private val D_INPUT    = Color(0xFF1F1B22)
private val D_GRID_GRADE = Color(0xFF38343C)

/**
 * RetroPalette receives its values by position, so each slot here must line up with RetroPalette's
 * parameter order and with the same slot in DarkPalette. Reordering a row silently swaps colour
 * roles. Many slots reuse one token, so changing a token moves every role that shares it.
 */
private val LightPalette = RetroPalette(
    C_INK, C_ORANGE, C_BLUE, C_YELLOW, C_CREAM, C_PAPER, C_GRAY, C_WHITE,
    C_ORANGE, C_INK, C_PAPER, C_PAPER, C_INK, C_PAPER, C_ORANGE, C_BLUE,
    C_YELLOW, C_ORANGE, C_PAPER, C_YELLOW, C_ORANGE, C_ORANGE, C_YELLOW, C_BLUE,
    C_PAPER, C_ORANGE, C_CREAM, C_PAPER, C_ORANGE, C_PAPER, C_ORANGE,
    Color(0xFFA34A3F), C_INK.copy(alpha = 0.5f), C_INK, Color(0xFFF0E9DB), Color(0xFFD6CCB8),
    C_ORANGE, C_CREAM,
)

/**
 * Follows the same slot order as LightPalette. A few slots still take light tokens such as
 * C_WHITE, or literals with no named token.
 */
private val DarkPalette = RetroPalette(
    D_INK, D_ORANGE, D_BLUE, D_YELLOW, D_CREAM, D_PAPER, D_GRAY, D_INK,
    D_DANGER, C_WHITE, D_SURFACE, D_INPUT, C_WHITE, Color(0xFF2D2830), D_ACTIVE, D_BLUE,
    D_YELLOW, D_ORANGE, D_GRID_GRADE, D_SURFACE, D_DANGER, D_DANGER, D_YELLOW, D_GRID_GRADE,
    D_SURFACE, D_ORANGE, D_CREAM, D_SURFACE, D_ORANGE, D_SURFACE, D_ACTIVE,
    D_DANGER, Color.Black.copy(alpha = 0.65f), D_INK.copy(alpha = 0.16f), Color(0xFF3A3542), Color(0xFF514D57),
    D_ORANGE, C_WHITE,
)

/**
 * Because this local is static, reads are not tracked, and providing a different palette
 * recomposes everything under the provider. Code outside SelroVanTheme gets LightPalette as
 * current instead of an error.
 */
internal val LocalRetro = staticCompositionLocalOf { LightPalette }

/**
 * Exposes the private palettes so tests can assert on them, for example by pairing slots in
 * contrastRatio.
 */
internal val LightPaletteForTest: RetroPalette = LightPalette
internal val DarkPaletteForTest: RetroPalette = DarkPalette

// ── Shapes ────────────────────────────────────────────────────────────────────

private val RetroShapes = Shapes(
    extraSmall = RoundedCornerShape(2.dp),
    small      = RoundedCornerShape(2.dp),
    medium     = RoundedCornerShape(4.dp),
    large      = RoundedCornerShape(4.dp),
    extraLarge = RoundedCornerShape(8.dp),
)

/**
 * Converts one sRGB channel in 0..1 to linear light. Small values scale linearly, and the rest
 * follow the 2.4 power curve. Example: 0.5 gives (0.555 / 1.055)^2.4 ≈ 0.214.
 */
private fun luminanceChannel(channel: Float): Float {
    return if (channel <= 0.03928f) {
        channel / 12.92f
    } else {
        ((channel + 0.055f) / 1.055f).pow(2.4f)
    }
}

/**
 * Weights the linear channels by how bright each one looks, with green counting most. Alpha is
 * never read, so a translucent colour such as the mask is measured as if it were opaque.
 */
private fun Color.relativeLuminance(): Float {
    val r = luminanceChannel(red)
    val g = luminanceChannel(green)
    val b = luminanceChannel(blue)
    return 0.2126f * r + 0.7152f * g + 0.0722f * b
}

// WCAG-style contrast ratio between two colours.
fun contrastRatio(a: Color, b: Color): Float {
    val lumA = a.relativeLuminance()
    val lumB = b.relativeLuminance()
    // Ordering the two luminances makes the result independent of argument order and never below
    // 1.
    val bright = max(lumA, lumB)
    val dim = min(lumA, lumB)
    // The 0.05 offsets stop pure black from dividing by zero. Black against white gives (1 + 0.05)
    // / (0 + 0.05) = 21, the top of the range, and equal colours give 1.
    return (bright + 0.05f) / (dim + 0.05f)
}

// ── Typography ────────────────────────────────────────────────────────────────

private fun retroTypography(ink: Color, gray: Color) = Typography(
    displayLarge   = TextStyle(color = ink, fontSize = 30.sp, fontWeight = FontWeight.W900),
    displayMedium  = TextStyle(color = ink, fontSize = 26.sp, fontWeight = FontWeight.W900),
    headlineLarge  = TextStyle(color = ink, fontSize = 22.sp, fontWeight = FontWeight.W900),
    headlineMedium = TextStyle(color = ink, fontSize = 20.sp, fontWeight = FontWeight.W900),
    headlineSmall  = TextStyle(color = ink, fontSize = 18.sp, fontWeight = FontWeight.W900),
    titleLarge     = TextStyle(color = ink, fontSize = 18.sp, fontWeight = FontWeight.W900),
    titleMedium    = TextStyle(color = ink, fontSize = 16.sp, fontWeight = FontWeight.W900),
    titleSmall     = TextStyle(color = ink, fontSize = 14.sp, fontWeight = FontWeight.W800),
    bodyLarge      = TextStyle(color = ink, fontSize = 15.sp, fontWeight = FontWeight.W600),
    bodyMedium     = TextStyle(color = ink, fontSize = 14.sp, fontWeight = FontWeight.W600),
    bodySmall      = TextStyle(color = gray, fontSize = 12.sp, fontWeight = FontWeight.W600),
    labelLarge     = TextStyle(color = ink, fontSize = 15.sp, fontWeight = FontWeight.W800),
    labelMedium    = TextStyle(color = ink, fontSize = 13.sp, fontWeight = FontWeight.W800),
    labelSmall     = TextStyle(color = gray, fontSize = 11.sp, fontWeight = FontWeight.W800),
)

// ── MaterialTheme mapping ─────────────────────────────────────────────────────

private fun lightScheme(p: RetroPalette) = lightColorScheme(
    primary              = p.orange,
    onPrimary            = p.cream,
    primaryContainer     = p.orange,
    onPrimaryContainer   = p.cream,
    secondary            = p.blue,
    onSecondary          = p.cream,
    tertiary             = p.yellow,
    onTertiary           = p.ink,
    background           = p.cream,
    onBackground         = p.ink,
    surface              = p.paper,
    onSurface            = p.ink,
    surfaceVariant       = p.paper,
    onSurfaceVariant     = p.gray,
    error                = p.danger,
    onError              = p.cream,
    outline              = p.ink,
    outlineVariant       = p.ink,
    surfaceTint          = p.paper,
    scrim                = p.mask,
)

/**
 * Unlike lightScheme, this uses p.white for the on-colours, p.border for both outlines and
 * p.buttonBg for surfaceVariant instead of paper.
 */
private fun darkScheme(p: RetroPalette) = darkColorScheme(
    primary              = p.orange,
    onPrimary            = p.white,
    primaryContainer     = p.orange,
    onPrimaryContainer   = p.white,
    secondary            = p.blue,
    onSecondary          = p.white,
    tertiary             = p.yellow,
    onTertiary           = p.white,
    background           = p.cream,
    onBackground         = p.ink,
    surface              = p.paper,
    onSurface            = p.ink,
    surfaceVariant       = p.buttonBg,
    onSurfaceVariant     = p.gray,
    error                = p.danger,
    onError              = p.white,
    outline              = p.border,
    outlineVariant       = p.border,
    surfaceTint          = p.paper,
    scrim                = p.mask,
)

// ── Theme composable ──────────────────────────────────────────────────────────

@Composable
fun SelroVanTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The flag defaults to the system setting, but a caller can force either mode, for example in
    // previews.
    val retro = if (darkTheme) DarkPalette else LightPalette
    // The provider wraps MaterialTheme so that content sees LocalRetro and the Material scheme
    // built from the same palette. Swapping this nesting order would still compile, but both
    // locals must stay in scope of content.
    CompositionLocalProvider(LocalRetro provides retro) {
        // Typography is rebuilt on each recomposition from the chosen palette's ink and gray. As a
        // result, text colour follows the mode, and bodySmall and labelSmall take gray while the
        // other styles take ink.
        MaterialTheme(
            colorScheme = if (darkTheme) darkScheme(retro) else lightScheme(retro),
            typography  = retroTypography(retro.ink, retro.gray),
            shapes      = RetroShapes,
            content     = content,
        )
    }
}
