/*
 * Turns a failed sync, backup or attachment call into one user-facing sentence plus a flag saying
 * whether simply retrying could help. The Throwable overload unpacks the known exception types
 * into a status code, a server body and a cause, and passes them to the three-argument explain.
 * That method checks specific HTTP codes first, then the 4xx and 5xx ranges. Only when there is no
 * HTTP verdict does it look at the exception's type and class name.
 */
package com.selrovan.android.data

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 把同步/备份/附件的失败，翻成一句人话 —— 标题上就能看懂、该改哪里。
 *
 * 用户要的是"哦，地址填错了" / "登录过期了，点这儿重登"，而不是一串 HTTP 码。
 * 所以这里做一次转译，UI 上只展示结论。
 */
object SyncError {

    /**
     * @param message 该展示给用户的那一句话。
     * @param retryable 这次失败可不可以只靠"再试一次"恢复。为 false 时应该引导去改配置。
     */
    data class Info(val message: String, val retryable: Boolean)

    /**
     * @param code   HTTP 状态码；网络层面失败没有 HTTP 响应就是 null
     * @param serverError 服务端回的错误正文
     * @param throwable 命中的异常——用来分辨"连不上"和"服务端回了个错"
     */
    fun explain(code: Int?, serverError: String?, throwable: Throwable?): Info {
        /**
         * Trimming makes a whitespace-only body count as blank, so the default wording is used
         * instead.
         */
        val snippet = serverError?.trim().orEmpty()

        // —— 有 HTTP 结论：按状态码说人话 ——
        when (code) {
            // Auth failures ignore the server body and are never retryable, because only a new
            // login helps.
            401, 403 -> return Info("登录已过期，请重新登录", retryable = false)
            404 -> return Info(
                snippet.ifBlank { "服务端接口不存在（地址可能填错了）" },
                retryable = false,
            )
            409 -> return Info(snippet.ifBlank { "数据冲突，稍后再试" }, retryable = true)
            429 -> return Info("请求太频繁，等一会儿再试", retryable = true)
            413 -> return Info(snippet.ifBlank { "内容太大，服务端拒绝了" }, retryable = false)
        }
        /**
         * Codes not listed above are handled by range: 502 gives the server-busy text with retry,
         * and 418 gives the rejection text with the code and no retry. Codes below 400 fall
         * through to the exception checks.
         */
        if (code != null) {
            if (code >= 500) return Info(snippet.ifBlank { "服务端开小差了，稍后重试" }, retryable = true)
            if (code >= 400) return Info(snippet.ifBlank { "服务端拒绝了这次请求（$code）" }, retryable = false)
        }

        // —— 没拿到 HTTP 结论：看是哪种网络/解析故障 ——
        val kind = throwable?.javaClass?.name.orEmpty()
        /**
         * Each branch matches the exact type or a class-name substring, so other exceptions with
         * these words in their names are caught too. The first match wins.
         */
        return when {
            throwable is SocketTimeoutException || kind.contains("Timeout") ->
                Info("网络超时，稍后重试", retryable = true)
            throwable is UnknownHostException || kind.contains("UnknownHost") ->
                Info("找不到服务端地址，检查那一栏填得对不对", retryable = false)
            throwable is ConnectException || kind.contains("ConnectException") ->
                Info("连不上服务端，检查网络", retryable = true)
            kind.contains("SSL") || kind.contains("Cert") ->
                Info("安全连接失败（https 证书有问题）", retryable = false)
            kind.contains("Json") || kind.contains("Serialization") ->
                Info("服务端返回的内容看不懂（版本可能不匹配）", retryable = false)
            code == 0 -> Info("连不上服务端，检查网络或地址", retryable = true)
            snippet.isNotBlank() -> Info(snippet, retryable = true)
            else -> Info("同步失败，稍后重试", retryable = true)
        }
    }

    /** 便捷重载：直接吃住抛出的异常，取出状态码、错误正文和原因再交给上面的 explain。 */
    fun explain(e: Throwable): Info {
        // For backup and attachment exceptions, a code of 0 or below means there was no HTTP
        // reply, so the code becomes null and the message is used as the body. Without a cause,
        // the exception itself is inspected.
        return when (e) {
            is HttpSyncTransport.SyncException ->
                explain(e.code, e.serverError, e.cause ?: e)
            is BackupClient.BackupException ->
                explain(if (e.code > 0) e.code else null, serverError = if (e.code > 0) null else e.message,
                    throwable = e.cause ?: e)
            is AttachmentClient.AttachmentException ->
                explain(if (e.code > 0) e.code else null, serverError = if (e.code > 0) null else e.message,
                    throwable = e.cause ?: e)
            else -> explain(code = null, serverError = null, throwable = e)
        }
    }
}
