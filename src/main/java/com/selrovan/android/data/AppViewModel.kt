package com.selrovan.android.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selrovan.android.LifeApplication
import com.selrovan.android.domain.CourseMigration
import com.selrovan.android.domain.GradesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseItem
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 界面回调统一入口：读写都经仓库整体落盘，组件只见状态和回调。
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    internal val repo = (app as LifeApplication).repository

    /**
     * Eagerly starts collecting at construction, but until the repository first emits, the value
     * is a default AppData(), so code that needs real contents should call snapshot().
     */
    val data: StateFlow<AppData> =
        repo.observeData().stateIn(viewModelScope, SharingStarted.Eagerly, AppData())

    // 顶部提示：id 递增，内容相同的连续提示也能区分。
    data class Memo(val id: Long, val text: String, val error: Boolean = false)

    private val _message = MutableStateFlow<Memo?>(null)
    val message: StateFlow<Memo?> = _message
    private var memoSeq = 0L
    /**
     * memoSeq is pre-incremented, so the first memo gets id 1. Two identical texts in a row get
     * ids 1 and 2, which makes them unequal data class values, so the StateFlow emits both instead
     * of dropping the second.
     */
    fun notify(text: String, error: Boolean = false) { _message.value = Memo(++memoSeq, text, error) }
    fun consumeMessage() { _message.value = null }

    // 读快照 → 变换 → 整体写回；失败时 notify，最后刷新小组件。
    // 写回逐个进行：后一次读的快照里要有前一次写下的内容。
    private val writes = Mutex()
    fun update(block: suspend (AppData) -> AppData) {
        viewModelScope.launch {
            runCatching {
                // The lock covers both the read and the write. If two quick addCourse calls ran
                // without it, both could read the same snapshot and the second write would drop
                // the first course.
                writes.withLock {
                    val current = repo.snapshot()
                    repo.replaceAll(block(current))
                }
            }.onFailure { notify(it.message ?: "操作失败") }
            // Runs whether the write succeeded or failed.
            refreshWidgets()
        }
    }

    // 设置单独读写：读当前设置 → 变换 → 保存；失败时 notify，最后刷新小组件。
    // 用法：updateSettings { it.copy(xxx = y) }
    fun updateSettings(block: (com.selrovan.android.domain.model.AppSettings) -> com.selrovan.android.domain.model.AppSettings) {
        viewModelScope.launch {
            runCatching {
                val current = repo.settings()
                repo.saveSettings(block(current))
            }.onFailure { notify(it.message ?: "操作失败") }
            refreshWidgets()
        }
    }

    private fun refreshWidgets() {
        // Any widget refresh error is swallowed here, so it never reaches the launching coroutine.
        runCatching { com.selrovan.android.widget.Widgets.refreshAll(LifeApplication.appContext) }
    }

    // 直接从仓库读完整快照，而非 StateFlow 的当前值
    suspend fun snapshot() = repo.snapshot()

    // 返回底层仓库。
    fun repository() = repo

    // 成绩：经 GradesLogic 校验后整体写回。
    fun addCourse(name: String, credit: Int, score: Double, semester: String?) =
        update { it.copy(courses = GradesLogic.add(it.courses, CourseItem(subject = name, credit = credit, score = score, semester = semester))) }
    /**
     * If no course has the id, block is never called and the course list stays unchanged, but the
     * whole data set is still written back.
     */
    fun updateCourse(id: String, block: (CourseItem) -> CourseItem) =
        update { d -> d.copy(courses = d.courses.firstOrNull { it.id == id }?.let { GradesLogic.update(d.courses, id, block(it)) } ?: d.courses) }
    fun deleteCourse(id: String) = update { it.copy(courses = GradesLogic.remove(it.courses, id)) }

    // 把一条冲突记录里的本地旧版当作新修改写回，并从冲突记录里移除；返回 null 表示成功。
    suspend fun restoreFromBackup(payload: SyncHistory.Conflict): String? {
        // Both a thrown exception and a false result return early with a message, leaving the
        // conflict history untouched.
        val ok = runCatching { SyncMerge.restore(repo, payload) }.getOrElse { return it.message ?: "未知错误" }
        if (!ok) return "这条记录解不出来"
        val ctx = getApplication<Application>()
        // filter removes every entry equal to payload, so duplicates of the restored conflict are
        // cleared too.
        SyncAccountStore.setHistory(ctx, SyncAccountStore.history(ctx).filter { it != payload })
        return null
    }

    // 跑一轮同步；失败只提示。
    fun syncLifeData() {
        viewModelScope.launch {
            SyncRunner.syncOnce(getApplication(), repo)
                .onFailure { notify("同步失败：" + SyncError.explain(it).message, error = true) }
        }
    }

    // 在 viewModelScope 中异步导入 JSON 文本。
    fun importJson(text: String) {
        viewModelScope.launch(block = JsonImportTask(text, this))
    }

    // 把当前快照编码为 JSON 字符串。
    suspend fun exportJson(): String = JsonTransfer.encode(repo.snapshot())

    // 启动时的一次性迁移：把待办里的课程并入课表。
    // 用 settings.scheduleMerged 做幂等守卫——迁过一次就不再动；待办里没课就只打标。
    init {
        viewModelScope.launch {
            // 先把当前设置原样写回一次。
            repo.saveSettings(repo.settings())
            // 迁移失败不影响启动，静默忽略。
            runCatching { migrateLegacyCourses() }
        }
    }

    private suspend fun migrateLegacyCourses() {
        val snap = repo.snapshot()
        if (snap.settings.scheduleMerged) return
        if (!snap.todos.any(CourseMigration::isCourseTodo)) {
            // 待办里没有课程：直接打标，以后不再检查。
            repo.saveSettings(snap.settings.copy(scheduleMerged = true))
            return
        }
        // 迁移前先把整份数据备份到 backup/；备份失败只提示，迁移照常进行。
        runCatching { backupBeforeMigration(snap) }
            .onFailure { notify("迁移前备份失败：${it.message ?: "未知原因"}") }
        val r = CourseMigration.migrate(snap.todos, snap.semesters, snap.courseSlots)
        // This is written before the flag is set. If it throws, scheduleMerged stays false, init
        // silently swallows the error, and the migration runs again on the next launch.
        repo.replaceAll(snap.copy(todos = r.todos, semesters = r.semesters, courseSlots = r.courseSlots))
        // 迁完打标：下次启动不再重跑。
        repo.saveSettings(snap.settings.copy(scheduleMerged = true))
        // No notice is shown when the migration moved nothing.
        if (r.moved > 0) notify("已把 ${r.moved} 条旧课表待办并入课表")
    }

    // 写一份迁移前快照，文件名固定，重复写入会覆盖。
    internal suspend fun backupBeforeMigration(snap: AppData) {
        val dir = File(getApplication<Application>().filesDir, "backup").apply { mkdirs() }
        File(dir, "life-app-before-schedule-migration.json").writeText(JsonTransfer.encode(snap))
    }
}
