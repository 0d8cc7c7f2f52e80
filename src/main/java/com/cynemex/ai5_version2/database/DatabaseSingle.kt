/*
 * Builds the app's Room database file ai_tool.db and hands it out through a synchronized holder
 * tied to the current MyApplication object. When Room first creates the file, the callback seeds
 * creation_list_info from assets/creation.json with plain SQL inserts. getInstance builds a fresh
 * holder whenever MyApplication.getInstance() returns a different object. It therefore must run
 * only after Application.onCreate has set that instance.
 */
package com.cynemex.ai5_version2.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cynemex.ai5_version2.MyApplication
import org.json.JSONArray
import utils.FileUtils

class DatabaseSingle private constructor() {
    /**
     * Captured once at construction. It serves both as the context for Room and as the identity
     * that getInstance compares against.
     */
    private val app = MyApplication.getInstance()

    val db: AppDatabase = Room.databaseBuilder(app, AppDatabase::class.java, "ai_tool.db")
        .addCallback(object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                // Room runs onCreate only when the database file is first created, not on every
                // open. Later edits to creation.json do not reach an existing install.
                fillCreationList(db)
            }
        })
        .build()

    /**
     * 写作模板来自 assets/creation.json
     */
    private fun fillCreationList(db: SupportSQLiteDatabase) {
        val array = JSONArray(FileUtils.readStream(app.assets.open("creation.json")))
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val values = ContentValues()
            // Keys such as id, title and image must exist in each JSON object. Otherwise getInt or
            // getString throws and the seeding stops at that item.
            values.put("id", item.getInt("id"))
            values.put("title", item.getString("title"))
            values.put("image", item.getString("image"))
            // The content array is stored as JSON text, the same shape that
            // ContentConverter.fromJson reads back into a list.
            values.put("content", item.getJSONArray("content").toString())
            // Booleans go in as 0, so every seeded entry starts neither collected nor in history.
            values.put("isCollect", 0)
            values.put("collectTime", 0L)
            values.put("history", 0)
            values.put("messageContent", "")
            values.put("historyTime", 0L)
            // CONFLICT_REPLACE means a repeated id in the JSON overwrites the earlier row instead
            // of failing the insert.
            db.insert("creation_list_info", SQLiteDatabase.CONFLICT_REPLACE, values)
        }
    }

    companion object {
        private var single: DatabaseSingle? = null

        /**
         * 每个 Application 一个数据库（测试里 Application 会重建）
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): DatabaseSingle {
            // Identity comparison: a null holder or a holder built for a different Application
            // object both lead to a new DatabaseSingle and a new database builder.
            if (single?.app !== MyApplication.getInstance()) {
                single = DatabaseSingle()
            }
            return single!!
        }
    }
}
