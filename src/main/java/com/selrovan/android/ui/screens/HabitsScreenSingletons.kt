package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each property forwards an existing lambda; both names give one instance.
 */
internal object HabitsScreenSingletons {
    /**
     * JvmName pins the getter name; renaming the property keeps it.
     */
    @get:JvmName("getLambda-1\$app_release")
    internal val lambda1: @Composable () -> Unit = ComposableSingletonsHabitsScreenKt1.lambda1

    @get:JvmName("getLambda-2\$app_release")
    internal val lambda2: @Composable RowScope.() -> Unit = ComposableSingletonsHabitsScreenKt2.lambda2

    @get:JvmName("getLambda-3\$app_release")
    internal val lambda3: @Composable RowScope.() -> Unit = ComposableSingletonsHabitsScreenKt3.lambda3

    @get:JvmName("getLambda-4\$app_release")
    internal val lambda4: @Composable () -> Unit = HabitsScreenLambda4.content
}
