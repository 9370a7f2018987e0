/*
 * Turns each settings row emitted by source into an AppSettings and forwards it to the collector,
 * one output per input, with nothing cached between collections.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.SettingsEntity
import com.selrovan.android.domain.model.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppSettingsFlow(
    private val source: Flow<SettingsEntity?>,
    private val repository: LifeRepository,
) : Flow<AppSettings> {
    override suspend fun collect(collector: FlowCollector<AppSettings>) {
        source.collect { entity ->
            // Missing or undecodable settings fall back to defaults
            val settings = entity?.let {
                // getOrNull turns a decode exception into null, which the elvis below replaces
                // with AppSettings().
                runCatching { JsonTransfer.decodeSettings(it.json) }.getOrNull()
            } ?: AppSettings()
            collector.emit(settings)
        }
    }
}
