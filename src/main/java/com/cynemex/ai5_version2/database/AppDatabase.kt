/*
 * Declares the Room database over three tables, each with its DAO. The tables are chat messages
 * grouped by modelType, creation list entries with collect and history flags, and creation
 * records. ContentConverter lets Room keep CreationListInfo's content list in a single text
 * column. Every DAO method is a suspend function, so each must be called from a coroutine.
 */
package com.cynemex.ai5_version2.database

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.Update
import com.cynemex.ai5_version2.database.entity.ChatInfo
import com.cynemex.ai5_version2.database.entity.ContentConverter
import com.cynemex.ai5_version2.database.entity.CreationListInfo
import com.cynemex.ai5_version2.database.entity.CreationRecordInfo

/**
 * With exportSchema off and version 1, any change to these entities needs a version bump and a
 * migration. Otherwise Room refuses to open a file created by the old schema.
 */
@Database(
    entities = [ChatInfo::class, CreationListInfo::class, CreationRecordInfo::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(ContentConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun chatInfoDao(): ChatInfoDao
    abstract fun creationListInfoDao(): CreationListInfoDao
    abstract fun creationRecordInfoDao(): CreationRecordInfoDao
}

@Dao
interface ChatInfoDao {
    /**
     * Returns 0 when the type has no rows, never null.
     */
    @Query("SELECT COUNT(*) FROM chat_info WHERE modelType = :type")
    suspend fun getModelTypeCount(type: String): Int

    /**
     * Yields at most one row, the one with the highest id for the type. The result is an empty
     * list when the type has none.
     */
    @Query("SELECT * FROM chat_info WHERE modelType = :type ORDER BY id DESC LIMIT 1")
    suspend fun getModelTypeLast(type: String): List<ChatInfo>?

    /**
     * 历史记录一页：id 不超过 lastId，按 id 升序；offset 为负时按 0 处理
     */
    @Query("SELECT * FROM chat_info WHERE modelType = :type AND id <= :lastId ORDER BY id ASC LIMIT :limit OFFSET :offset")
    suspend fun getInfoInModelTypePage(type: String, lastId: Int, limit: Int, offset: Int): List<ChatInfo>

    @Insert
    suspend fun insert(info: ChatInfo)

    /**
     * Matches on time alone, so rows of any modelType that share that exact timestamp are all
     * deleted.
     */
    @Query("DELETE FROM chat_info WHERE time = :time")
    suspend fun delete(time: Long)
}

@Dao
interface CreationListInfoDao {
    /**
     * Rows come back in id order, which is the order the seeded ids give.
     */
    @Query("SELECT * FROM creation_list_info ORDER BY id")
    suspend fun getAll(): List<CreationListInfo>

    @Update
    suspend fun update(info: CreationListInfo)

    /**
     * Only rows with isCollect stored as 1 are returned, most recently collected first.
     */
    @Query("SELECT * FROM creation_list_info WHERE isCollect = 1 ORDER BY collectTime DESC")
    suspend fun getCollectList(): List<CreationListInfo>
}

@Dao
interface CreationRecordInfoDao {
    @Insert
    suspend fun insert(info: CreationRecordInfo)

    /**
     * Newest first by time. deleteAll below clears every record with no filter.
     */
    @Query("SELECT * FROM creation_record_info ORDER BY time DESC")
    suspend fun getAll(): List<CreationRecordInfo>

    @Query("DELETE FROM creation_record_info")
    suspend fun deleteAll()
}
