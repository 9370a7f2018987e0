/*
 * Decodes JSON text into AppData, normalizes it, replaces all stored data with it and reports the
 * outcome through viewModel.notify.
 */
package com.selrovan.android.data

import com.selrovan.android.domain.model.AppData
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.SerializationException

internal class JsonImportTask(
    private val text: String,
    private val viewModel: AppViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The storage write is inside too: a failed write is reported, not thrown out of viewModelScope.
        val result = runCatching { JsonTransfer.normalize(JsonTransfer.decode(text)).also { viewModel.repo.replaceAll(it) } }
        result.onSuccess { data ->
            val empty = data == AppData(settings = data.settings)
            viewModel.notify(
                if (empty) "导入成功，但文件里没有任何数据"
                else "导入成功：待办 ${data.todos.size} · 资料 ${data.materials.size} · 药品 ${data.medicines.size}"
            )
        }
        // IllegalArgumentException is shown as empty content; any other exception shows its own
        // message or a generic one.
        result.onFailure { e ->
            viewModel.notify(
                when (e) {
                    is SerializationException -> "文件不是合法的 data.json"
                    is IllegalArgumentException -> "文件内容为空"
                    else -> "导入失败：${e.message ?: "未知错误"}"
                }
            )
        }
    }
}
