/*
 * Talks to a server's attachments endpoint. upload streams a local file's raw bytes to
 * baseUrl/attachments/key with a Bearer token, delete sends DELETE to the same path, and
 * downloadUrl only builds a GET URL that carries the token as a query parameter. session reads the
 * trimmed baseUrl/token pair from SyncAccountStore that these calls take, and toKey turns a local
 * file name into a key. Each network call opens its own connection on Dispatchers.IO and
 * disconnects it when done, so the object keeps no shared mutable state.
 */
package com.selrovan.android.data

import android.content.Context
import android.webkit.MimeTypeMap
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 附件 HTTP 客户端，对接服务端的 /attachments/<key>：
 *  - POST   /attachments/<key>   原始字节流上传，鉴权 Bearer，Content-Type 按扩展名推断
 *  - GET    /attachments/<key>   只拼下载 URL，token 编码后拼在末尾
 *  - DELETE /attachments/<key>   鉴权 Bearer
 *
 * 使用 HttpURLConnection，在 Dispatchers.IO 上执行。
 */
object AttachmentClient {

    /** 单文件上限 20MB */
    const val MAX_BYTES: Long = 20 * 1024 * 1024

    /**
     * code is 0 for local checks and transport errors, 413 for an oversize local file, and
     * otherwise the HTTP status the server returned.
     */
    class AttachmentException(val code: Int, override val message: String, cause: Throwable? = null) :
        Exception(message, cause)

    // ── 工具 ─────────────────────────────────────────────────────────────────

    /** 校验 key：非空、不超过 200 字符且整体匹配白名单正则 */
    fun isSafeName(name: String): Boolean =
        name.isNotEmpty() && name.length <= 200 && name.matches(Regex(""))

    /** 安卓 MIME 映射，未知兜底 application/octet-stream */
    fun mimeOf(name: String): String {
        /**
         * Only the last dot counts, so "a.tar.GZ" gives "gz" and "README" gives "", which falls
         * back to octet-stream.
         */
        val ext = name.substringAfterLast('.', "").lowercase()
        if (ext.isEmpty()) return "application/octet-stream"
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
    }

    /** 由本地文件名生成 key：「主名_unique.扩展名」。
     *  扩展名转小写后只留 ASCII 字母数字，最多 8 位；
     *  主名只留 ASCII 字母数字，最多 40 位，为空则用 file；
     *  unique 只留 ASCII 字母数字，最多 12 位，为空则用 0；扩展名为空时不带点。 */
    fun toKey(localName: String, unique: String): String {
        // Requiring i > 0 means a leading-dot name such as ".bashrc" has no extension, so
        // toKey(".bashrc", "a1") gives "bashrc_a1".
        val i = localName.lastIndexOf('.')
        val ext = (if (i > 0) localName.substring(i + 1) else "")
            .lowercase().filter { it.isAsciiAlnum() }.take(8)
        val base = (if (i > 0) localName.substring(0, i) else localName)
            .filter { it.isAsciiAlnum() }.take(40).ifEmpty { "file" }
        // Example: toKey("My Photo.JPEG", "ab-12") gives ext "jpeg", base "MyPhoto" and suffix
        // "ab12", so the result is "MyPhoto_ab12.jpeg". A name like "报告.pdf" with a blank unique
        // gives "file_0.pdf".
        val suffix = unique.filter { it.isAsciiAlnum() }.take(12).ifEmpty { "0" }
        return if (ext.isEmpty()) "${base}_${suffix}" else "${base}_${suffix}.$ext"
    }

    /**
     * The explicit ranges reject non-ASCII letters and digits, which Char.isLetterOrDigit would
     * accept.
     */
    private fun Char.isAsciiAlnum(): Boolean =
        this in 'a'..'z' || this in 'A'..'Z' || this in '0'..'9'

    // ── POST（上传） ─────────────────────────────────────────────────────────

    /** 把 [file] 原始字节 POST 到 `${baseUrl}/attachments/<key>`，Bearer [token]。
     *  - key 不合法 / 文件不存在 / size > [MAX_BYTES] 直接抛 [AttachmentException]
     *  - 非 2xx 时优先用响应 JSON 的 error 字段作为错误信息
     *  - 成功返回 [key] */
    suspend fun upload(baseUrl: String, token: String, file: File, key: String): String {
        // The validation also runs on IO, because exists() and length() touch the disk.
        return withContext(Dispatchers.IO) {
            if (key.isBlank() || !isSafeName(key)) {
                throw AttachmentException(0, "文件名不合法：$key")
            }
            if (!file.exists()) {
                throw AttachmentException(0, "本地文件不存在")
            }
            if (file.length() > MAX_BYTES) {
                // MAX_BYTES is 20971520, so the message reads 20MB.
                throw AttachmentException(413, "文件超过 ${MAX_BYTES / 1024 / 1024}MB 上限")
            }
            val mime = mimeOf(file.name)
            val url = URL("${baseUrl.trimEnd(*charArrayOf())}/attachments/${URLEncoder.encode(key, "UTF-8")}")
            val conn = (url.openConnection() as HttpURLConnection)
            conn.requestMethod = "POST"
            conn.connectTimeout = 10_000
            // The long read timeout covers the wait for a response after a large body has been
            // sent.
            conn.readTimeout = 120_000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", mime)
            conn.setRequestProperty("Authorization", "Bearer $token")
            try {
                // 流式上传，避免把大文件整个读入内存
                conn.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }

                // Reading responseCode is what completes the request. errorStream can be null, so
                // body may be null.
                val code = conn.responseCode
                val body = (if (code in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                if (code !in 200..299) {
                    // An empty or non-JSON body makes JSONObject throw, and a missing field gives
                    // "". Either way the message falls back to the bare status, e.g. "500".
                    val errMsg = runCatching { JSONObject(body ?: "").optString("error") }.getOrNull()
                    throw AttachmentException(code, errMsg?.takeIf { it.isNotBlank() } ?: "$code")
                }
                key
            } catch (e: AttachmentException) {
                throw e
            } catch (e: Exception) {
                throw AttachmentException(0, e.message ?: "", e)
            } finally {
                // Runs on success and on every thrown path, so the connection is always released.
                conn.disconnect()
            }
        }
    }

    // ── GET（下载 URL） ─────────────────────────────────────────────────────

    /** 拼下载 URL，key 与 token 分别 URL 编码，token 作为查询参数 token 拼在末尾。 */
    fun downloadUrl(baseUrl: String, token: String, key: String): String =
        "${baseUrl.trimEnd(*charArrayOf())}/attachments/${URLEncoder.encode(key, "UTF-8")}?token=${URLEncoder.encode(token, "UTF-8")}"

    // ── DELETE ───────────────────────────────────────────────────────────────

    /** 删除 `${baseUrl}/attachments/<key>`，Bearer [token]。非 2xx 抛 [AttachmentException]。 */
    suspend fun delete(baseUrl: String, token: String, key: String) {
        withContext(Dispatchers.IO) {
            if (!isSafeName(key)) throw AttachmentException(0, "文件名不合法：$key")
            val url = URL("${baseUrl.trimEnd(*charArrayOf())}/attachments/${URLEncoder.encode(key, "UTF-8")}")
            val conn = (url.openConnection() as HttpURLConnection)
            conn.requestMethod = "DELETE"
            // The timeouts are shorter than upload's because no request body is sent.
            conn.connectTimeout = 8_000
            conn.readTimeout = 15_000
            conn.setRequestProperty("Authorization", "Bearer $token")
            try {
                // Only the status is checked. The response body is never read, so the server's
                // error text is not surfaced here.
                val code = conn.responseCode
                if (code !in 200..299) {
                    throw AttachmentException(code, "$code")
                }
            } catch (e: AttachmentException) {
                throw e
            } catch (e: Exception) {
                throw AttachmentException(0, e.message ?: "", e)
            } finally {
                conn.disconnect()
            }
        }
    }

    // ── 读取当前的 baseUrl/token ─────────────────────────────────────────────

    /** baseUrl 或 token 去空白后为空时返回 null。 */
    fun session(context: Context): Pair<String, String>? {
        val url = SyncAccountStore.baseUrl(context).trim()
        val tok = SyncAccountStore.token(context).trim()
        // A value of only whitespace counts as missing, and the returned pair holds the trimmed
        // strings.
        if (url.isEmpty() || tok.isEmpty()) return null
        return url to tok
    }
}
