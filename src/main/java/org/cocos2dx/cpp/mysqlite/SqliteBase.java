/*
 * Wraps one SQLiteDatabase opened through SQLiteHelper on "pixel_json.db" and runs raw SQL strings
 * that callers supply. Writes go through execSQL with bind arguments, while reads use rawQuery
 * without arguments and turn cursor rows into strings, lists or SQLiteData objects. Most methods
 * catch exceptions, print the stack trace and return a default (0, null, an empty list or false),
 * so callers cannot tell a failure from an empty result. Every method shares the db field, which
 * is set only in the constructor and closed by closeDb.
 */
package org.cocos2dx.cpp.mysqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class SqliteBase {
	SQLiteHelper sqliteDBHelper;
	/**
	 * If opening fails in the constructor, this stays null, and later calls fail with a
	 * NullPointerException that most methods catch and only print.
	 */
	SQLiteDatabase db;
	
	public SqliteBase(Context context) {
		// 创建SQLiteOpenHelper子类实例
		sqliteDBHelper = new SQLiteHelper(context, "pixel_json.db");
		try {
			// 创建或者打开数据库
			db = sqliteDBHelper.getReadableDatabase();
			// Replaces the readable handle, so db ends up holding the writable one; if the
			// readable call throws, this line is skipped.
			db = sqliteDBHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Expects a query whose first row's first column is an integer, such as SELECT COUNT(*);
	 * returns 0 when there are no rows or on any error.
	 */
	public int countNumber(String sql) {
		Cursor cursor = null;
		int count = 0 ;
		try {
			 cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				 count = cursor.getInt(0);
			}
		} catch(Exception e) {
			
		}  finally {
			if (cursor != null && ! cursor.isClosed()) {
	            cursor.close();
	        }
		}
		return count;
	}
	
	/**
	 * Any '?' placeholders in sql are bound in order from bindArgs; no row count or error reaches
	 * the caller.
	 */
	public void insert(String sql , String[] bindArgs) {
		try {
			db.execSQL(sql , bindArgs);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void delectable(String sql , String[] bindArgs) {
		try {
			db.execSQL(sql , bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes Object bind arguments, unlike insert and delectable, so numbers can be bound without
	 * converting them to strings.
	 */
	public void update(String sql ,Object[] bindArgs) {
		try {
			db.execSQL(sql , bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String[] query(String sql) {
		// No catch here: a query error propagates to the caller, and the cursor is closed either
		// way.
		Cursor cursor = db.rawQuery(sql, null);
		// Each row overwrites both slots, so the last row's iscomplete and price win; with no rows
		// both stay null.
		String[] str = new String[2];
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					str[0] = cursor.getString(cursor.getColumnIndex("iscomplete"));
					str[1] = cursor.getString(cursor.getColumnIndex("price"));
				}
			} finally {
				cursor.close();
			}
		}
		return str;
	}
	
	/**
	 * Returns the named column from the last row, or null when there are no rows or the query
	 * fails.
	 */
	public String query(String sql, String columnName) {
		int columnIndex = 0;
		String column = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					columnIndex = cursor.getColumnIndex(columnName);
					column = cursor.getString(columnIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && ! cursor.isClosed()) {
	            cursor.close();
	        }
		}
		
		return column;
	}
	
	/**
	 * Runs a fixed LEFT JOIN of local_tb with local_content_tb on content, so local_tb rows
	 * without a match get null content-table columns; the caller owns the open cursor and must
	 * close it.
	 */
	public Cursor query(String sql , String table1 , String table2) {
		sql = "select local_tb.grade,local_tb.BInfo ,local_tb.topBGImg ,local_tb.BGColor ,local_tb.isWhetherOne ,local_tb.content," +
			  "local_content_tb.preview,local_content_tb.origin,local_content_tb.price,local_content_tb.iscomplete from local_tb LEFT JOIN local_content_tb " +
			  "ON local_tb.content = local_content_tb.content" ;
		Cursor cursor = db.rawQuery(sql, null);
		return cursor ;
	}
	
    public ArrayList queryList(String sql) {
		ArrayList list = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				list = new ArrayList();
				while (cursor.moveToNext()) {
					String grade = cursor.getString(cursor.getColumnIndex("grade"));
					// Only rows whose content is "World Cup" are logged, as one combined line with
					// content, BInfo, price and grade.
					if ("World Cup".equals(cursor.getString(cursor.getColumnIndex("content")))) {
						grade = " content: " + cursor.getString(cursor.getColumnIndex("content")) +
								" "+ "BInfo: " + cursor.getString(cursor.getColumnIndex("BInfo")) +
								" "+ "price: " + cursor.getString(cursor.getColumnIndex("price")) +
								" "+ "grade: " + grade;
						Log.e("chfq", grade);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
    
    /**
     * Each of the two queries becomes an inner list of SQLiteData, added to the outer list only if
     * it is non-empty, so the result holds 0 to 2 lists and an index alone does not tell which
     * query a list came from.
     */
    public ArrayList queryPersonalList(String sql, String sql_) {
    	ArrayList list = new ArrayList();
    	Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				ArrayList arrayList = null;
				try {
					arrayList = new ArrayList();
					while (cursor.moveToNext()) {
						String grade = cursor.getString(cursor.getColumnIndex("grade"));
						String iscomplete = cursor.getString(cursor.getColumnIndex("iscomplete"));
						String preview = cursor.getString(cursor.getColumnIndex("preview"));
						String oldPreview = cursor.getString(cursor.getColumnIndex("oldpreview"));
						String origin = cursor.getString(cursor.getColumnIndex("origin"));
						String price = cursor.getString(cursor.getColumnIndex("price"));
						// iscomplete "2" marks the item as paid and "3" marks it as drawing; other
						// values set neither flag.
						boolean haspay = "2".equals(iscomplete);
						String contentName = cursor.getString(cursor.getColumnIndex("content"));
						// A null or non-numeric completetime throws here, and the inner catch then
						// drops the remaining rows of this query.
						long completeTimeTemp = Long.parseLong(cursor.getString(cursor.getColumnIndex("completetime")));
						int state = 3;
						// Milliseconds become whole seconds by integer division, e.g. 90500 gives
						// 90.
						int completetime = (int) (completeTimeTemp/1000);
						SQLiteData case_quotes = new SQLiteData(grade,preview,oldPreview,origin,price,haspay,contentName,completetime,state);
						case_quotes.setDrawing("3".equals(iscomplete));
						arrayList.add(case_quotes);
					}
					// Closed early; the finally block checks isClosed, so the cursor is not closed
					// twice.
					cursor.close();
					if (arrayList.size() > 0) {
						list.add(arrayList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		// Runs whether or not the first query succeeded, since its failures were caught above.
		ArrayList arrayList = null;
		Cursor cursor_ = null;
		try {
			cursor_ = db.rawQuery(sql_, null);
			if (cursor_ != null) {
				arrayList = new ArrayList();
				while (cursor_.moveToNext()) {
					String grade = cursor_.getString(cursor_.getColumnIndex("grade"));
					String iscomplete = cursor_.getString(cursor_.getColumnIndex("iscomplete"));
					String preview = cursor_.getString(cursor_.getColumnIndex("preview"));
					String oldPreview = cursor_.getString(cursor_.getColumnIndex("oldpreview"));
					String origin = cursor_.getString(cursor_.getColumnIndex("origin"));
					String price = cursor_.getString(cursor_.getColumnIndex("price"));
					boolean haspay = "2".equals(iscomplete);
					String contentName = cursor_.getString(cursor_.getColumnIndex("content"));
					long completeTimeTemp = Long.parseLong(cursor_.getString(cursor_.getColumnIndex("completetime")));
					int state = 3;
					int completetime = (int) (completeTimeTemp/1000);
					SQLiteData case_quotes = new SQLiteData(grade,preview,oldPreview,origin,price,haspay,contentName,completetime,state);
					case_quotes.setDrawing("3".equals(iscomplete));
					arrayList.add(case_quotes);
				}
				if (arrayList.size() > 0) {
					list.add(arrayList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_ != null && ! cursor_.isClosed()) {
				cursor_.close();
			}
		}
    	
    	return list;
    }
    
	public ArrayList queryListItem(String sql) {
		ArrayList list = new ArrayList();
		Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						cursor.getString(cursor.getColumnIndex("grade"));
						// getColumnIndex returns -1 when the result lacks this column, and the
						// check keeps getString from being called with that index.
						if (cursor.getColumnIndex("oldcompletetime") != -1) {
							cursor.getString(cursor.getColumnIndex("oldcompletetime"));
						} 
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			if (cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	
	public ArrayList queryRankingSize(String sql){
		ArrayList list = new ArrayList();
		Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Values keep the row order of the query, and SQL NULL values are added as
						// null.
						list.add(cursor.getString(cursor.getColumnIndex("latticesize")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			if (cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
	
	public boolean checkColumnExist(String table_name , String column_name) { 
		boolean result = false;
        Cursor cursor = null;
        try { 
            // LIMIT 0 fetches no rows, but the cursor still carries the table's column names; a
            // missing table throws, which is caught, and the method returns false.
            cursor = db.rawQuery( "SELECT * FROM " + table_name + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(column_name) != -1 ;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if (cursor != null && ! cursor.isClosed()) {
    			cursor.close();
    		}
        }
        return result;  
    }
	
	/**
	 * Runs any statement without arguments; calling checkColumnExist first avoids a
	 * duplicate-column error when adding a column.
	 */
	public void addColumn(String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * After this, calls on db throw IllegalStateException, which most methods catch; isOpen
	 * reports the current state.
	 */
	public void closeDb() {
		// 关闭当前的数据库
		db.close();
	}

	public boolean isOpen() {
		return db.isOpen();
	}
	
	
	
}
