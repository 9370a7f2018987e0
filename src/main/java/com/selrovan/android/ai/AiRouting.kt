package com.selrovan.android.ai

/**
 * AI 通道路由：决定用哪个地址 + 哪个凭据。
 *
 * 优先级：自带 Key 开着且已填 → 走自带 Key；否则有同步地址且已登录 → 走代理；
 * 都不满足则给出不可用原因。
 */
object AiRouting {

    enum class Channel { PROXY, OWN_KEY, NONE }

    data class Plan(
        val channel: Channel,
        /** 所选通道的 base 地址。 */
        val baseUrl: String,
        /** PROXY 时是登录 token，OWN_KEY 时是模型 API Key。 */
        val credential: String,
        val model: String,
        /** 渠道不可用时给用户看的原因（用中文）。通道可用时为 null。 */
        val reason: String? = null,
    ) {
        val usable: Boolean get() = channel != Channel.NONE
    }

    /**
     * 决策。纯函数、无 Android/网络依赖。
     *
     * @param preferOwnKey  AI 开关：用户是否开了“用我自己的 Key”
     * @param ownKey/ownBase/ownModel  自带 Key 通道的三件套
     * @param syncBase  同步 base，须以 http:// 或 https:// 开头才会走代理
     * @param token 当前登录 token；空白=未登录
     */
    fun decide(
        preferOwnKey: Boolean,
        ownKey: String,
        ownBase: String,
        ownModel: String,
        syncBase: String,
        token: String,
    ): Plan {
        val key = ownKey.trim()
        val base = ownBase.trim().ifBlank { "https://api.deepseek.com" }
        val model = ownModel.trim().ifBlank { "deepseek-flash" }
        val proxyBase = proxyBaseOf(syncBase)

        if (preferOwnKey && key.isNotEmpty()) {
            // 自带 Key 开着且已填：优先用它。
            return Plan(Channel.OWN_KEY, base, key, model)
        }
        if (proxyBase != null && token.isNotBlank()) {
            return Plan(Channel.PROXY, proxyBase, token.trim(), model)
        }
        // 不可用：说清楚缺什么，而不是静默失败。
        val reason = when {
            preferOwnKey && key.isEmpty() && proxyBase == null ->
                "「用我自己的 Key」已打开，但还没填 Key；同步服务地址也是空的"
            preferOwnKey && key.isEmpty() ->
                "「用我自己的 Key」已打开，但还没填 Key"
            proxyBase == null ->
                "还没在「账号与同步」里填同步服务地址"
            else -> "还没登录账号"
        }
        return Plan(Channel.NONE, base, key, model, reason)
    }

    /** 从同步 base 里取出代理根（去掉首尾空白和末尾 '/'）；为空或不是 http(s) 开头时返回 null。 */
    fun proxyBaseOf(syncBase: String): String? {
        val s = syncBase.trim().trimEnd('/')
        if (s.isEmpty()) return null
        if (!s.startsWith("http://") && !s.startsWith("https://")) return null  // 非 http(s)：不走代理
        return s
    }
}
