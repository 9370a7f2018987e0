/*
 * Renders the About card as a composable: a title, a note about local storage, and a signature
 * section whose switches write back through the view model. Each switch builds a new settings
 * object with `copy` and hands it to `updateSettings`, so the displayed state always comes from
 * `data.settings` on the next recomposition. The email switch appears only while the signature is
 * shown. The card ends with a version line read from the installed package.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.ToggleRow
import com.selrovan.android.ui.components.TypeScale
import com.selrovan.android.ui.theme.Retro

/** 关于卡片内容：说明文字、署名开关与版本号。 */
internal class AboutCardContent(
    private val data: AppData,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text(
            "我的工作生活 · 原生版",
            color = Retro.ink,
            fontSize = TypeScale.BODY,
            fontWeight = FontWeight.W700,
        )
        Text(
            "数据存在手机本地数据库（Room），不再依赖电脑上的服务与浏览器。",
            modifier = Modifier.padding(top = 4.dp),
            color = Retro.gray,
            fontSize = TypeScale.CAPTION,
            fontWeight = FontWeight.W600,
        )
        Text(
            "右下角的署名（demo_user）",
            modifier = Modifier.padding(top = 12.dp),
            color = Retro.gray,
            fontSize = TypeScale.CAPTION,
            fontWeight = FontWeight.W800,
        )
        // `remember(vm)` keeps one callback instance while the view model stays the same; the
        // transform changes only `showWatermark` and keeps every other setting.
        val onWm = remember(vm) { { v: Boolean -> vm.updateSettings { it.copy(showWatermark = v) } } }
        ToggleRow("显示右下角署名", data.settings.showWatermark, onWm)
        Text(
            "关掉之后别人拿这台手机看时不会看到账号名。",
            color = Retro.gray,
            fontSize = TypeScale.CAPTION,
            fontWeight = FontWeight.W600,
            lineHeight = 16.sp,
        )
        // Turning the signature off hides the email switch and its hint, but it leaves the stored
        // `showEmail` value as it was.
        if (data.settings.showWatermark) {
            val onEm = remember(vm) { { v: Boolean -> vm.updateSettings { it.copy(showEmail = v) } } }
            ToggleRow("点署名显示邮箱", data.settings.showEmail, onEm)
            Text(
                if (data.settings.showEmail) "点一下右下角的 demo_user 会弹出联系邮箱。"
                else "已关闭：署名变成**不可点**的纯文字（不是点了没反应）。",
                color = Retro.gray,
                fontSize = TypeScale.CAPTION,
                fontWeight = FontWeight.W600,
                lineHeight = 16.sp,
            )
        }
        // 版本号从已安装包读取。
        val ctx = LocalContext.current
        // The package lookup runs once per context. `runCatching` turns any exception from the
        // lookup into null instead of letting it escape the composable.
        val pi = remember(ctx) {
            runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0) }.getOrNull()
        }
        val ver = pi?.versionName ?: "?"
        // When the lookup fails, `pi` is null and the text reads "版本 ?（0）".
        val code = if (pi != null) pi.longVersionCode else 0L
        Text(
            "版本 $ver（$code）",
            modifier = Modifier.padding(top = 12.dp),
            color = Retro.gray,
            fontSize = TypeScale.CAPTION,
            fontWeight = FontWeight.W600,
        )
    }
}
