/*
 * Implements SyncTransport over HTTP. Each public method builds a JSON body with bodyOf, toJson or
 * buildJsonObject, sends it through call, and maps the returned JsonObject to SyncAuth, SyncPull
 * or SyncPush using the lenient str and long readers. call is the only network path: it runs on
 * Dispatchers.IO, adds the bearer token when one is given, and raises every failure as
 * SyncException. register and login send no token, while logout, pull and push pass theirs on.
 */
package com.selrovan.android.data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 真正联网的传输层 —— `java.net.HttpURLConnection` + `kotlinx.serialization.json`。
 *
 * baseUrl 形如 `http://203.0.113.4:8080`。所有调用都在 IO 线程发起，错误统一抛
 * [SyncException]。
 */
class HttpSyncTransport(private val baseUrl: String) : SyncTransport {

    /**
     * code holds the HTTP status, or 0 when the request failed without a usable response (I/O
     * error, timeout). serverError is set only when the server reported the error itself.
     */
    class SyncException(
        val code: Int,
        override val message: String,
        val serverError: String? = null,
        cause: Throwable? = null,
    ) : Exception(message, cause)

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private fun url(path: String): URL =
        URL(baseUrl.trimEnd('/') + path)

    /**
     * 通用 JSON 调用：
     * - GET / POST 都可
     * - body 可能为 null（GET）
     * - 自动带 Bearer token
     * - 成功 → 返回 JsonObject；非 2xx 或服务端 {"ok":false,...} → 抛 [SyncException]
     */
    private suspend fun call(method: String, path: String, body: JsonObject?, token: String?): JsonObject =
        withContext(Dispatchers.IO) {
            // Timeouts are in milliseconds: 8 s to connect and 15 s for each read.
            val conn = (url(path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 8000
                readTimeout = 15000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
                // doOutput is set only when a body exists, so GET calls (body null) send no
                // request body.
                if (body != null) doOutput = true
            }
            try {
                if (body != null) {
                    conn.outputStream.use { os ->
                        os.write(json.encodeToString(JsonObject.serializer(), body).toByteArray(Charsets.UTF_8))
                    }
                }
                // Reading responseCode is the step that actually sends the request and waits for
                // the status line.
                val code = conn.responseCode
                // errorStream can be null for error statuses, and in that case raw falls back to
                // "".
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                // A body that is unparsable or not a JSON object gives obj = null instead of
                // throwing.
                val obj = runCatching { json.parseToJsonElement(raw) as? JsonObject }.getOrNull()
                val ok = obj?.get("ok") as? JsonPrimitive
                // For example, a 200 response with {"ok":false,"error":"x"} throws code 200 with
                // message "x". A 500 response with a non-JSON body throws with "服务端返回 500". An ok
                // that is missing or true passes.
                if (code !in 200..299 || ok?.content == "false") {
                    val err = (obj?.get("error") as? JsonPrimitive)?.content
                        ?: "服务端返回 $code"
                    throw SyncException(code = code, message = err, serverError = err)
                }
                // This case is reached only on a 2xx status whose body is not a JSON object.
                obj ?: throw SyncException(code = code, message = "服务端返回不是 JSON")
            } catch (e: SyncException) {
                // This rethrow keeps SyncException from being rewrapped with code 0 by the general
                // catch below.
                throw e
            } catch (e: Exception) {
                throw SyncException(code = 0, message = e.message ?: "网络不可用", cause = e)
            } finally {
                // disconnect runs on both success and failure, after the body has been fully read.
                conn.disconnect()
            }
        }

    private fun bodyOf(vararg pairs: Pair<String, Any?>): JsonObject = buildJsonObject {
        for ((k, v) in pairs) when (v) {
            // A null value becomes a JSON null. Unhandled types fall through to toString().
            null -> put(k, null as String?)
            is String -> put(k, v)
            is Number -> put(k, v)
            is Boolean -> put(k, v)
            is JsonObject -> put(k, v)
            is JsonArray -> put(k, v)
            else -> put(k, v.toString())
        }
    }

    override suspend fun register(username: String, password: String): SyncAuth {
        val obj = call("POST", "/auth/register", bodyOf("username" to username, "password" to password), null)
        return SyncAuth(token = obj.str("token"), username = obj.str("username"))
    }

    override suspend fun login(username: String, password: String): SyncAuth {
        val obj = call("POST", "/auth/login", bodyOf("username" to username, "password" to password), null)
        return SyncAuth(token = obj.str("token"), username = obj.str("username"))
    }

    override suspend fun logout(token: String) {
        call("POST", "/auth/logout", bodyOf(), token)
    }

    override suspend fun pull(token: String, since: Long?): SyncPull {
        // A since value that is null, 0 or negative is omitted, which asks for a full pull.
        val q = if (since != null && since > 0) "?since=$since" else ""
        val obj = call("GET", "/pull$q", null, token)
        // If items is missing the result is empty, and entries that toSyncItem rejects are
        // dropped.
        val items = (obj["items"] as? JsonArray)
            ?.mapNotNull { el -> toSyncItem(el) }
            ?: emptyList()
        // more is true only for the literal true, and a missing now gives serverTime 0.
        return SyncPull(items = items, serverTime = obj.long("now"), more = (obj["more"] as? JsonPrimitive)?.content == "true")
    }

    override suspend fun push(
        token: String,
        items: List<SyncItem>,
        settings: JsonObject?,
        settingsAt: Long,
    ): SyncPush {
        val body = buildJsonObject {
            put("items", JsonArray(items.map { toJson(it) }))
            if (settings != null) {
                put("settings", buildJsonObject {
                    put("updatedAt", settingsAt)
                    put("payload", settings)
                })
            }
        }
        val obj = call("POST", "/push", body, token)
        // If accepted or serverTime is missing or non-numeric, the value becomes 0.
        return SyncPush(accepted = obj.long("accepted").toInt(), serverTime = obj.long("serverTime"))
    }

    /** 服务端条目 → [SyncItem]；updatedAt 用服务端记下的那个，缺 kind/id 的跳过。 */
    private fun toSyncItem(el: JsonElement): SyncItem? {
        val o = el as? JsonObject ?: return null
        if (o.str("kind").isEmpty() || o.str("id").isEmpty()) return null
        // A deletedAt that is missing or non-numeric becomes null, meaning not deleted. A missing
        // body becomes JsonNull.
        val deletedAt = (o["deletedAt"] as? JsonPrimitive)?.content?.toLongOrNull()
        return SyncItem(o.str("kind"), o.str("id"), o.long("updatedAt"), deletedAt, o["body"] ?: JsonNull)
    }

    private fun toJson(item: SyncItem): JsonElement = buildJsonObject {
        put("kind", item.kind)
        put("id", item.id)
        put("updatedAt", item.updatedAt)
        // A null deletedAt is written as an explicit JSON null rather than being left out.
        put("deletedAt", item.deletedAt)
        put("body", item.body)
    }

    /**
     * Missing or non-primitive values read as "" in str and as 0 in long, so callers never see an
     * exception.
     */
    private fun JsonObject.str(k: String): String = (this[k] as? JsonPrimitive)?.content ?: ""
    private fun JsonObject.long(k: String): Long = (this[k] as? JsonPrimitive)?.content?.toLongOrNull() ?: 0L
}
