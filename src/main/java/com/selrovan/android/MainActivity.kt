package com.selrovan.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.ui.AppNav
import com.selrovan.android.ui.theme.SelroVanTheme

/** 唯一的界面入口：取 AppViewModel、收集数据，交给 AppNav。 */
class MainActivity : ComponentActivity() {
    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val data by vm.data.collectAsStateWithLifecycle()
            SelroVanTheme { AppNav(vm, data) }
        }
    }
}
