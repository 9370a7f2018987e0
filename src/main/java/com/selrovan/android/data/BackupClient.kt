package com.selrovan.android.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 云端备份（整库快照）客户端，和同步共用服务端地址与登录 token：
 *  - GET    /backups        本账号的快照列表 `{"items":[{"ts","size"}]}`
 *  - POST   /backups        上传 `{"json": 快照文本}`，返回 `{"ts"}`
 *  - GET    /backups/<ts>   取回 `{"ts","json"}`
 *  - DELETE /backups/<ts>
 *
 * 使用 HttpURLConnection，在 Dispatchers.IO 上执行；失败统一抛 [BackupException]。
 */
object BackupClient {

    class BackupException(val code: Int, override val message: String, cause: Throwable? = null) :
        Exception(message, cause)

    data class Remote(val ts: Long, val size: Long)

    data class Snapshot(val ts: Long, val json: String)

    private val json = Json { ignoreUnknownKeys = true }

    /** 服务端地址或 token 为空时返回 null。 */
    fun session(context: Context): Pair<String, String>? = AttachmentClient.session(context)

    suspend fun list(session: Pair<String, String>): List<Remote> = list(session.first, session.second)

    suspend fun list(baseUrl: String, token: String): List<Remote> =
        (call("GET", baseUrl, "/backups", token, null)["items"] as? JsonArray).orEmpty().mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            Remote(o.long("ts"), o.long("size"))
        }

    /** 上传一份快照，返回服务端给它的时间戳。 */
    suspend fun upload(baseUrl: String, token: String, json: String): Long =
        call("POST", baseUrl, "/backups", token, buildJsonObject { put("json", json) }).long("ts")

    suspend fun fetch(baseUrl: String, token: String, ts: Long): Snapshot {
        val o = call("GET", baseUrl, "/backups/$ts", token, null)
        return Snapshot(o.long("ts"), (o["json"] as? JsonPrimitive)?.content ?: throw BackupException(0, "快照是空的"))
    }

    suspend fun delete(baseUrl: String, token: String, ts: Long) {
        call("DELETE", baseUrl, "/backups/$ts", token, null)
    }

    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.CHINA)

    fun humanTime(ts: Long): String = TIME.format(Instant.ofEpochMilli(ts).atZone(ZoneId.systemDefault()))

    fun humanSize(size: Long): String = when {
        size < 1024 -> "$size B"
        size < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB", size / 1024.0)
        else -> String.format(Locale.ROOT, "%.1f MB", size / 1024.0 / 1024.0)
    }

    private suspend fun call(method: String, baseUrl: String, path: String, token: String, body: JsonObject?): JsonObject =
        withContext(Dispatchers.IO) {
            val conn = (URL(baseUrl.trim().trimEnd('/') + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 8000
                readTimeout = 60000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                if (body != null) doOutput = true
            }
            try {
                if (body != null) conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                val obj = runCatching { json.parseToJsonElement(raw) as? JsonObject }.getOrNull()
                if (code !in 200..299) {
                    throw BackupException(code, (obj?.get("error") as? JsonPrimitive)?.content ?: "服务端返回 $code")
                }
                obj ?: throw BackupException(0, "服务端返回不是 JSON")
            } catch (e: BackupException) {
                throw e
            } catch (e: Exception) {
                throw BackupException(0, e.message ?: "网络不可用", e)
            } finally {
                conn.disconnect()
            }
        }

    private fun JsonObject.long(k: String): Long = (this[k] as? JsonPrimitive)?.content?.toLongOrNull() ?: 0L
}
