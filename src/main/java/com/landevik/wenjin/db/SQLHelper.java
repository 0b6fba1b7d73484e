/*
 * Opens the app's SQLite database and creates its one cache table, whose columns are all TEXT
 * apart from the auto-increment _id; NewsDao does the reads and writes.
 */
package com.landevik.wenjin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库: 一张缓存表, 新闻、广告与基础数据以 save_type 区分
 */
public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "wenjin_news.db";
	/**
	 * Raising VERSION runs onUpgrade on existing installs.
	 */
	public static final int VERSION = 1;
	public static final String TABLE_CACHE = "news_cache";

	private final Context context;

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, content TEXT, news_person TEXT, "
				+ "news_time TEXT, image_url TEXT, news_url TEXT, news_top TEXT, news_common TEXT, save_type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates the table instead of migrating, so every cached row is lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
		onCreate(db);
	}
}
