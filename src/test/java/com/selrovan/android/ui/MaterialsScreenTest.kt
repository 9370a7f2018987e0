/*
 * Checks the materials tab, which FromStart opens before each test. The private helpers add a
 * folder or a material through its dialog and wait until the new entry shows. Each test then reads
 * the stored folders and materials back through the repository. Folders show with a 📁 prefix, and
 * the current path shows as a breadcrumb with a count.
 */
package com.selrovan.android.ui

import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** The materials tab's jobs, from the app's start through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MaterialsScreenTest : FromStart("资料") {
    private fun addFolder(name: String) {
        tap("＋文件夹")
        field("文件夹名称").performTextInput(name)
        tap("创建")
        shows("📁 $name")
    }

    private fun addMaterial(title: String) {
        tap("＋添加")
        field("标题").performTextInput(title)
        tap("保存")
        shows(title)
    }

    @Test fun addAFolder() {
        addFolder("课件")
        // A folder made at the top level is stored with a null parentId.
        assertEquals(listOf("课件" to null), stored().folders.map { it.name to it.parentId })
    }

    @Test fun openAFolderAndGoUp() {
        addFolder("课件")
        tap("📁 课件")
        shows("全部资料 / 课件 · 共 0 份")
        tap("返回上一级")
        shows("全部资料 · 共 0 份")
        gone("返回上一级")
    }

    @Test fun addAMaterialInAFolder() {
        addFolder("课件")
        tap("📁 课件")
        addMaterial("高数讲义")
        // A material added while inside a folder takes that folder's id. After going up, the top
        // level still shows a count of 0.
        assertEquals(listOf("高数讲义" to stored().folders.single().id), stored().materials.map { it.title to it.folderId })
        tap("返回上一级")
        shows("资料（0）")
    }

    @Test fun editStaysAnEdit() {
        addMaterial("高数讲义")
        tap("高数讲义")
        // Clearing before typing replaces the whole title. Saving must change the same entry, so
        // exactly one material remains under the new name.
        field("标题").run { performTextClearance(); performTextInput("线代讲义") }
        tap("保存")
        shows("线代讲义")
        gone("高数讲义")
        assertEquals(listOf("线代讲义"), stored().materials.map { it.title })
    }

    @Test fun deleteAMaterial() {
        addMaterial("高数讲义")
        tap("高数讲义")
        tap("删除")
        gone("高数讲义")
        rule.waitUntil(5_000) { stored().materials.isEmpty() }
    }

    @Test fun deleteAFolder() {
        addFolder("课件")
        tap("删除")
        gone("📁 课件")
        rule.waitUntil(5_000) { stored().folders.isEmpty() }
    }

    /**
     * Saving without a title shows the error and keeps the 添加资料 dialog open, and nothing is
     * stored.
     */
    @Test fun emptyTitleIsRefused() {
        tap("＋添加")
        tap("保存")
        shows("资料标题不能为空")
        shows("添加资料")
        assertEquals(emptyList<Any>(), stored().materials)
    }
}
