/*
 * Turns a timetable image into a list of ParsedCourse using up to two chat calls, and reports
 * exactly one outcome to onOk or onError. The first call transcribes the image to text, and a
 * local parser tries that text first. Only if the parser yields nothing does a second call ask for
 * a JSON array, and it sends the image again only when the transcript is blank. Failure messages
 * from the steps are collected and merged into the final error.
 */
package com.selrovan.android.ai

import com.selrovan.android.LifeApplication
import com.selrovan.android.domain.CourseTableImport
import com.selrovan.android.domain.model.ParsedCourse
import com.selrovan.android.domain.model.Period
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

/**
 * 课表识别，分三跳：跳 1 看图抄文字 → 跳 2 本地确定性解析 → 跳 3 转成结构化 JSON。
 * 识别结果交给 onOk，失败原因交给 onError。
 */
internal class ScheduleRecognitionTask(
    private val onError: (String) -> Unit,
    private val imageBytes: ByteArray,
    private val periods: List<Period>,
    private val onOk: (List<ParsedCourse>) -> Unit,
    private val totalWeeks: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val plan = AiSecrets.plan(LifeApplication.appContext)
        // An unusable plan stops before any network call, and a null reason falls back to a
        // generic message.
        if (!plan.usable) {
            onError(plan.reason ?: "AI 暂时不可用")
            return
        }
        // Collects failure messages from the steps so humanReason can combine them with the final
        // cause.
        val reasons = mutableListOf<String>()
        val base64 = AiClient.toBase64(imageBytes)

        // 跳 1：看图抄成线性文本；失败原因记下，供最后汇总
        var transcript = ""
        // A failed transcription is not fatal: the transcript stays empty and control falls
        // through to the JSON step.
        runCatching {
            AiClient.chat(
                apiKey = plan.credential, baseUrl = plan.baseUrl, model = plan.model,
                systemPrompt = AiImportChain.transcriptPrompt(periods, totalWeeks),
                userPrompt = AiImportChain.transcriptUserPrompt(),
                imageBase64 = base64,
                maxTokens = 4096,
            )
        }.onSuccess { transcript = it }.onFailure { reasons.add(it.message ?: "") }

        // 跳 2：本地确定性解析，零调用；解析成功就直接返回
        if (transcript.isNotBlank()) {
            val fast = AiImportChain.coursesFromTranscript(transcript, periods) { rows, w -> CourseTableImport.parseMatrix(rows, w) }
            // An empty result means the transcript did not fit the local parser, so the code goes
            // on to the JSON step instead of failing.
            if (fast.isNotEmpty()) {
                onOk(fast)
                return
            }
        }

        // 跳 3：转成严格 JSON；抄文字失败就退化为纯看图直出 JSON。
        runCatching {
            // If step one threw, the blank transcript makes this call attach the image so the
            // model reads the picture directly; otherwise it converts the text alone.
            val raw = AiClient.chat(
                apiKey = plan.credential, baseUrl = plan.baseUrl, model = plan.model,
                systemPrompt = AiImportChain.schemaPrompt(periods, totalWeeks),
                userPrompt = AiImportChain.schemaUserPrompt(transcript.ifBlank { "（跳 1 没能抄出文字，请直接看图）" }),
                imageBase64 = if (transcript.isBlank()) base64 else null,
                maxTokens = 8192,
            )
            // A missing array is turned into an exception so onFailure reports it together with
            // the earlier reasons.
            val arrayText = AiImportChain.extractJsonArray(raw)
                ?: throw IllegalStateException("AI 返回无法解析为 JSON 数组")
            ScheduleAi.parseCoursesFromArray(JSONArray(arrayText), periods, totalWeeks)
        }.onSuccess { courses ->
            if (courses.isNotEmpty()) {
                onOk(courses)
            } else {
                onError(AiImportChain.humanReason(reasons + "无法解析出课程"))
            }
        }.onFailure { e ->
            onError(AiImportChain.humanReason(reasons + (e.message ?: "")))
        }
    }
}
