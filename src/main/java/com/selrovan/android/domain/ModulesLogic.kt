/*
 * Tracks which of the fixed modules are hidden, stored as a list of keys. Every public call first
 * runs normalizeHidden, so null, unknown or repeated keys in saved data are tolerated.
 */
package com.selrovan.android.domain

/** 模块定义：key / 中文名 / emoji。 */
object ModulesLogic {
  data class ModuleDef(val key: String, val label: String, val icon: String)

  val ALL_MODULES: List<ModuleDef> = listOf(
    ModuleDef("home", "首页", "🏠"),
    ModuleDef("schedule", "课表", "🗓"),
    ModuleDef("todo", "每日待办", "📅"),
    ModuleDef("materials", "学习资料", "📚"),
    ModuleDef("habits", "习惯打卡", "✅"),
    ModuleDef("exams", "考试", "📝"),
    ModuleDef("grades", "成绩 / 绩点", "🎓"),
    ModuleDef("medicines", "药品", "💊"),
    ModuleDef("retainer", "牙套", "🦷"),
  )

  /** 只保留 ALL_MODULES 中存在的 key，去重。 */
  fun normalizeHidden(arr: List<String>?): List<String> {
    val list = arr ?: emptyList()
    /**
     * Keeps first-occurrence order, e.g. ["exams", "x", "exams"] becomes ["exams"].
     */
    return list.filter { ALL_MODULES.any { m -> m.key == it } }.distinct()
  }

  /** 切换隐藏：已隐藏则移除，否则加入。 */
  fun toggleHidden(hidden: List<String>?, key: String): List<String> {
    val set = normalizeHidden(hidden).toMutableList()
    if (key in set) set.remove(key) else set.add(key)
    return set
  }

  fun isHidden(hidden: List<String>?, key: String): Boolean =
    normalizeHidden(hidden).contains(key)

  fun visibleModules(hidden: List<String>?): List<ModuleDef> {
    val hiddenSet = normalizeHidden(hidden)
    // The result follows ALL_MODULES order, not the order of the hidden list.
    return ALL_MODULES.filter { m -> m.key !in hiddenSet }
  }
}
