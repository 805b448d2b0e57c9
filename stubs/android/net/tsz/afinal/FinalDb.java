package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the afinal library's FinalDb (afinal is not served by any registry): a small
 * object store over Android's SQLite. Each class gets a table whose columns are its fields; the
 * "id" field, or else the first field, is the key. update() saves the object's row (replacing the
 * row with the same key); findAllByWhere() loads the objects whose rows match an SQL condition.
 */
public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
	}

	public void update(Object entity) {
		List<Field> fields = fields(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				Object value = field.get(entity);
				values.put(field.getName(), value == null ? null : String.valueOf(value));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Inserts the row when no row has this key; afinal's update only changes an existing row.
		db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public <T> List<T> findAllByWhere(Class<T> type, String where) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(type), null, where, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = type.newInstance();
				for (Field field : fields(type)) {
					String value = cursor.getString(cursor.getColumnIndex(field.getName()));
					if (value != null) {
						field.set(entity, parse(field.getType(), value));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private String table(Class<?> type) {
		String name = type.getName().replace('.', '_');
		List<Field> fields = fields(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
		Field key = fields.get(0);
		for (Field field : fields) {
			sql.append(field.getName()).append(" TEXT, ");
			if (field.getName().equals("id")) {
				key = field;
			}
		}
		sql.append("PRIMARY KEY (").append(key.getName()).append("))");
		db.execSQL(sql.toString());
		return name;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Object parse(Class<?> type, String value) {
		if (type == int.class || type == Integer.class) return Integer.valueOf(value);
		if (type == long.class || type == Long.class) return Long.valueOf(value);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
		if (type == double.class || type == Double.class) return Double.valueOf(value);
		if (type == float.class || type == Float.class) return Float.valueOf(value);
		return value;
	}
}
