package com.selrovan.android.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.selrovan.android.domain.model.MedicineBox
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Database(
    entities = [
        TodoEntity::class, MemoEntity::class, FolderEntity::class, MaterialEntity::class, HabitEntity::class,
        ExamEntity::class, CourseEntity::class, TrashEntity::class, CountdownEntity::class, MedicineEntity::class,
        SettingsEntity::class, SemesterEntity::class, CourseSlotEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun todoDao(): TodoDao
    abstract fun memoDao(): MemoDao
    abstract fun folderDao(): FolderDao
    abstract fun materialDao(): MaterialDao
    abstract fun habitDao(): HabitDao
    abstract fun examDao(): ExamDao
    abstract fun courseDao(): CourseDao
    abstract fun trashDao(): TrashDao
    abstract fun countdownDao(): CountdownDao
    abstract fun medicineDao(): MedicineDao
    abstract fun settingsDao(): SettingsDao
    abstract fun semesterDao(): SemesterDao
    abstract fun courseSlotDao(): CourseSlotDao
}

/** 列表字段以 JSON 文本存放。 */
class Converters {
    private val strings = ListSerializer(String.serializer())
    private val ints = ListSerializer(Int.serializer())
    private val boxes = ListSerializer(MedicineBox.serializer())

    @TypeConverter fun fromStrings(v: List<String>?): String? = v?.let { JSON.encodeToString(strings, it) }
    @TypeConverter fun toStrings(v: String?): List<String>? = v?.let { JSON.decodeFromString(strings, it) }
    @TypeConverter fun fromInts(v: List<Int>): String = JSON.encodeToString(ints, v)
    @TypeConverter fun toInts(v: String): List<Int> = JSON.decodeFromString(ints, v)
    @TypeConverter fun fromBoxes(v: List<MedicineBox>): String = JSON.encodeToString(boxes, v)
    @TypeConverter fun toBoxes(v: String): List<MedicineBox> = JSON.decodeFromString(boxes, v)
}
