/*
 * Turns one captured group message into at most one stored to-do and returns a log entry
 * describing the outcome. Each call reads the current notice settings, parses the text with
 * options built from them, then checks for duplicates twice: first against every to-do in the
 * database, then against the notice log if a dedup window is set. Only a fresh, successfully
 * parsed notice reaches storeAsTodo, which writes the item, registers its category as a tag and
 * refreshes widgets. Disabled and duplicate outcomes are returned without being written to the
 * log.
 */
package com.selrovan.android.notice

import android.content.Context
import com.selrovan.android.LifeApplication
import com.selrovan.android.data.db.toDomain
import com.selrovan.android.data.db.toEntity
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.TodoItem
import com.selrovan.android.widget.Widgets
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Orchestrates the ingest of a single (already-captured) group message:
 * 1. Settings gate
 * 2. Parse via rule engine
 * 3. Dedup (against existing todos AND against recent log entries)
 * 4. Store as a to-do in the main app DB
 * 5. Write an audit-log entry for the parser's skips, created notices and errors
 */
object NoticeIngestor {

    /**
     * Runs on the IO dispatcher because it reads settings, the database and the log. It returns an
     * entry on every path, including failures, and uses the ISO-8601 form of one captured instant
     * as the entry id.
     */
    suspend fun ingest(context: Context, group: String, raw: String): NoticeLogEntry = withContext(Dispatchers.IO) {
        val now = Instant.now()
        val id = now.toString()
        // Overwrites at, atMs and group on every outcome, including the entry built by
        // storeAsTodo, so they all share one timestamp and the caller's group.
        fun emit(entry: NoticeLogEntry) = entry.copy(at = id, atMs = now.toEpochMilli(), group = group)

        return@withContext try {
            val settings = NoticeSettings.current(context)
            if (!settings.enabled) {
                emit(NoticeLogEntry(status = "skipped", reason = "disabled"))
            } else {
                // If the application object is not a LifeApplication, the cast throws and the
                // catch below reports an error skip.
                val app = context.applicationContext as LifeApplication
                val today = LocalDate.now()
                val parsed = NoticeParser.parse(raw, group, settings.toParserOptions(), today)

                // A parse rejection is logged with its score so low-scoring messages can be seen
                // alongside their reason.
                if (!parsed.ok) {
                    emit(NoticeLogEntry(status = "skipped", reason = parsed.reason, score = parsed.score))
                        .also { runCatching { NoticeSettings.appendLog(context, it) } }
                } else {
                    // Dedup against existing todos (same normalized title + date).
                    val existing = app.database.todoDao().all().map { it.toDomain() }
                    // A null date becomes the text "null", so a notice without a date matches
                    // existing to-dos that also lack one.
                    val key = dedupKey(parsed.title, parsed.date?.toString())
                    val isDup = existing.any { dedupKey(it.title, it.date) == key }
                    if (isDup) {
                        emit(NoticeLogEntry(
                            status = "duplicate", reason = "exists-in-todos",
                            title = parsed.title, date = parsed.date?.toString(),
                            time = parsed.time, score = parsed.score,
                        ))
                    } else {
                        // Recent-log dedup — same notice captured twice in a short window
                        if (settings.dedupDays > 0) {
                            // For example, dedupDays = 3 gives a window that starts 259,200,000 ms
                            // before now.
                            val windowStart = now.toEpochMilli() - settings.dedupDays * 86_400_000L
                            // If reading the log fails, it is treated as empty, so the notice is
                            // stored rather than blocked.
                            val recent = runCatching { NoticeSettings.log(context).first() }.getOrDefault(emptyList())
                            val recentDup = recent.any {
                                // Only entries strictly newer than windowStart count, using the
                                // title and date recorded in the log.
                                dedupKey(it.title, it.date) == key && it.atMs > windowStart
                            }
                            if (recentDup) {
                                emit(NoticeLogEntry(status = "duplicate", reason = "recent-log",
                                    title = parsed.title, date = parsed.date?.toString(),
                                    time = parsed.time, score = parsed.score))
                            } else {
                                // sortOrder is the count of to-dos read above, which places the
                                // new item after them.
                                emit(storeAsTodo(context, app, parsed, raw, now, sortOrder = existing.size)).also {
                                    runCatching { NoticeSettings.appendLog(context, it) }
                                }
                            }
                        } else {
                            emit(storeAsTodo(context, app, parsed, raw, now, sortOrder = existing.size)).also {
                                runCatching { NoticeSettings.appendLog(context, it) }
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Catches anything thrown earlier, including inside storeAsTodo. A null message yields
            // the reason "error:null".
            emit(NoticeLogEntry(status = "skipped", reason = "error:${e.message}"))
                .also { runCatching { NoticeSettings.appendLog(context, it) } }
        }
    }

    /**
     * Writes the to-do and its side effects, then returns a "created" entry that ingest stamps and
     * logs.
     */
    private suspend fun storeAsTodo(
        context: Context,
        app: LifeApplication,
        parsed: ParsedNotice,
        raw: String,
        now: Instant,
        sortOrder: Int,
    ): NoticeLogEntry {
        // Create the to-do item
        val newTodo = TodoItem(
            id = "tq_${now.toEpochMilli()}_${(0..0xffff).random().toString(16).padStart(4, '0')}",
            title = parsed.title,
            date = parsed.date?.toString(),
            time = parsed.time,
            category = parsed.category,
            priority = parsed.priority,
        )
        // The stored item and the returned entry use the validated values, which may differ from
        // the parser's output.
        val validated = TodoLogic.validate(newTodo, now)
        app.database.todoDao().upsert(validated.toEntity(ord = sortOrder))

        // Auto-register notice category so it shows in chips
        val repo = app.repository
        val current = repo.settings()
        // Adds the category to the saved tags only when it is missing, so repeated notices do not
        // create duplicate tags.
        if (!current.tags.contains(validated.category)) {
            repo.saveSettings(current.copy(tags = current.tags + validated.category))
        }
        // A widget refresh failure is ignored so the already-stored to-do is still reported as
        // created.
        runCatching { Widgets.refreshAll(context = context) }

        // Keeps only the first 200 characters of the raw text to limit the size of the log entry.
        return NoticeLogEntry(
            status = "created",
            title = validated.title, date = validated.date, time = validated.time,
            score = parsed.score,
            rawText = raw.take(200),
        )
    }

    /** Build a dedup key from the normalized title and the date. */
    fun dedupKey(title: String, date: String?): String =
        NoticeParser.normalizeForDedup(title) + "@" + date

    /**
     * A blank configured category falls back to a fixed default label, so parsed notices always
     * carry a category.
     */
    private fun NoticeConfig.toParserOptions() = ParserOptions(
        groupWhitelist = groupWhitelist,
        groupBlacklist = groupBlacklist,
        minScore = minScore,
        defaultDaysAhead = defaultDaysAhead,
        category = category.ifBlank { "通知" },
        titlePrefix = titlePrefix,
        extraKeywords = extraKeywords,
    )
}
