package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Each property forwards a lambda defined elsewhere, so both names share one instance.
 */
internal object MaterialsScreenSingletons {
    /**
     * JvmName pins each getter's JVM name; renaming a property keeps the old name.
     */
    @get:JvmName("getLambda-1\$app_release")
    internal val lambda1: @Composable () -> Unit = MaterialsScreenLambda1.content

    @get:JvmName("getLambda-2\$app_release")
    internal val lambda2: @Composable RowScope.() -> Unit = MaterialsScreenLambda2.content

    @get:JvmName("getLambda-3\$app_release")
    internal val lambda3: @Composable RowScope.() -> Unit = MaterialsScreenLambda3.content

    @get:JvmName("getLambda-4\$app_release")
    internal val lambda4: @Composable () -> Unit = MaterialsScreenLambda4.content

    @get:JvmName("getLambda-5\$app_release")
    internal val lambda5: @Composable RowScope.() -> Unit = MaterialsScreenLambda5.content

    @get:JvmName("getLambda-6\$app_release")
    internal val lambda6: @Composable RowScope.() -> Unit = MaterialsScreenLambda6.content

    @get:JvmName("getLambda-7\$app_release")
    internal val lambda7: @Composable LazyItemScope.() -> Unit = MaterialsScreenLambda7.content
}
