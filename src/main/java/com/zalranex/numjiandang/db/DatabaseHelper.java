package com.zalranex.numjiandang.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "numjiandang_db"; //保存的数据库文件名

	private static final int VERSION = 1; //数据库版本

	/**
	 * 在SQLiteOpenHelper的子类当中，必须有该构造函数
	 * @param context 上下文对象
	 * @param name 数据库名称
	 * @param factory 游标工厂，可为null
	 * @param version 当前数据库的版本，值必须是整数并且是递增的状态
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}


	/**
	 * This opens the default file name with a caller-chosen version. A version lower than the one
	 * on disk is rejected by SQLiteOpenHelper.
	 */
	public DatabaseHelper(Context context, int version){
		this (context, DB_NAME, null, version);
	}

	public DatabaseHelper(Context context, String name) {
	    	this(context, name, null, VERSION);
	}

	public DatabaseHelper(Context context) {
	   	this(context, DB_NAME);
	}

	 /**
	  * This runs only when the database file does not exist yet. Existing installs never reach it
	  * again; they get onUpgrade instead.
	  */
	 public void onCreate(SQLiteDatabase db){
	       System.out.println("---\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u077f\ufffd---");
	        //保存本地数据库
	        db.execSQL("create table cache_nearbooks(bookid varchar(20),coverurl varchar(50),title varchar(20)" +
		        		",distance int(20),holder varchar(20),theme varchar(20),havatarurl varchar(50),hsex int(2))");
	        
	        // IF NOT EXISTS makes this statement harmless if the Inform table is already present.
	        // The statement above has no such guard.
	        db.execSQL("CREATE table IF NOT EXISTS Inform (_id INTEGER PRIMARY KEY AUTOINCREMENT,memberUser TEXT ,"
	        		+ "msg_content TEXT,msg_title TEXT, msg_id TEXT,msg_time TEXT,msg_type TEXT,sendMemberName TEXT)");
	 }

	 
	 /**
	  * 更新数据库时调用的方法：给Inform表增加sendMemberName列
	  */
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 System.out.println("update a Database " + "oldVersion:" + oldVersion + "\ufffd\ufffd\ufffd\ufffd>newVersion:"+ newVersion);
		 
		 // This runs for any version increase whatever oldVersion is; onCreate already makes the
		 // column, so it is added only to an Inform table that lacks it.
		 Cursor cursor = db.rawQuery("select * from Inform limit 0", null);
		 boolean has = cursor.getColumnIndex("sendMemberName") >= 0;
		 cursor.close();
		 if (!has) {
			 db.execSQL("alter table "+ "Inform" +" add sendMemberName TEXT ");
		 }
	}
	 
}
