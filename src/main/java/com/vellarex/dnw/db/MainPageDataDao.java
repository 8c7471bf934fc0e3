/*
 * Maps MainPageData to the MAIN_PAGE_DATA table for greenDAO. The same column order is used
 * everywhere: Property ordinals 0 to 6, the CREATE TABLE column list, cursor offsets offset+0 to
 * offset+6, and SQLite bind indexes 1 to 7. A column that is added or moved must change all four
 * together.
 */
package com.vellarex.dnw.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 主界面数据表 MAIN_PAGE_DATA 的 DAO
 */
public class MainPageDataDao extends AbstractDao<MainPageData, Long> {

	public static final String TABLENAME = "MAIN_PAGE_DATA";

	/**
	 * 实体 MainPageData 的属性，DaoConfig 通过反射读取
	 */
	public static class Properties {
		/**
		 * The fourth argument marks the primary key, and the column is named _id rather than ID.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Goodsid = new Property(1, String.class, "goodsid", false, "GOODSID");
		public final static Property Imgurl = new Property(2, String.class, "imgurl", false, "IMGURL");
		public final static Property Goodsname = new Property(3, String.class, "goodsname", false, "GOODSNAME");
		public final static Property Collectcount = new Property(4, String.class, "collectcount", false, "COLLECTCOUNT");
		public final static Property Commentcount = new Property(5, String.class, "commentcount", false, "COMMENTCOUNT");
		public final static Property Shareurl = new Property(6, String.class, "shareurl", false, "SHAREURL");
	}

	public MainPageDataDao(DaoConfig config) {
		super(config);
	}

	public MainPageDataDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** 建表 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists false, the statement fails if the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id declared as INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that leaves it
		// NULL gets a new unique id.
		db.execSQL("CREATE TABLE " + constraint + "'MAIN_PAGE_DATA' (" //
				+ "'_id' INTEGER PRIMARY KEY ," // 0: id
				+ "'GOODSID' TEXT," // 1: goodsid
				+ "'IMGURL' TEXT," // 2: imgurl
				+ "'GOODSNAME' TEXT," // 3: goodsname
				+ "'COLLECTCOUNT' TEXT," // 4: collectcount
				+ "'COMMENTCOUNT' TEXT," // 5: commentcount
				+ "'SHAREURL' TEXT);"); // 6: shareurl
	}

	/** 删表 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAIN_PAGE_DATA'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, MainPageData entity) {
		// Clearing first means any field skipped below is bound as NULL, rather than keeping the
		// previous entity's value on a reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Bind indexes are one-based, one above the Property ordinal: id (ordinal 0) binds at
			// 1, goodsid (ordinal 1) binds at 2.
			stmt.bindLong(1, id);
		}
		String goodsid = entity.getGoodsid();
		if (goodsid != null) {
			stmt.bindString(2, goodsid);
		}
		String imgurl = entity.getImgurl();
		if (imgurl != null) {
			stmt.bindString(3, imgurl);
		}
		String goodsname = entity.getGoodsname();
		if (goodsname != null) {
			stmt.bindString(4, goodsname);
		}
		String collectcount = entity.getCollectcount();
		if (collectcount != null) {
			stmt.bindString(5, collectcount);
		}
		String commentcount = entity.getCommentcount();
		if (commentcount != null) {
			stmt.bindString(6, commentcount);
		}
		String shareurl = entity.getShareurl();
		if (shareurl != null) {
			stmt.bindString(7, shareurl);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's first column sits in the cursor. With offset 3, the key is
		// read from column 3.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected MainPageData readEntity(Cursor cursor, int offset) {
		// Every column goes through isNull so that a NULL stays null in the entity, instead of
		// becoming a value such as 0 from getLong.
		MainPageData entity = new MainPageData( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // goodsid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imgurl
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // goodsname
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // collectcount
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // commentcount
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // shareurl
		);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, MainPageData entity, int offset) {
		// Refills an existing instance, using the same column order as the constructor-based
		// readEntity.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setGoodsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setImgurl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setGoodsname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setCollectcount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCommentcount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setShareurl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	@Override
	protected Long updateKeyAfterInsert(MainPageData entity, long rowId) {
		// Stores the SQLite row id in the entity after insert, so a MainPageData inserted with a
		// null id has its key afterwards.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(MainPageData entity) {
		// A null entity yields a null key rather than an exception.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
