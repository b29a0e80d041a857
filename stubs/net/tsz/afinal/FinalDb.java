// Stand-in for afinal's FinalDb: a small SQLite object mapper. Table = @Table name or class name,
// one column per field named as the field; the @Id field is an autoincrement key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized FinalDb create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        FinalDb finalDb = dbs.get(path);
        if (finalDb == null) {
            finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            dbs.put(path, finalDb);
        }
        return finalDb;
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        List<T> list = new ArrayList<T>();
        // Rows are ordered by rowid here, an order afinal's own query does not request.
        Cursor c = db.rawQuery("SELECT * FROM " + table(clazz) + " WHERE " + where + " ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(column(f));
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    public void save(Object entity) {
        db.insert(table(entity.getClass()), null, values(entity));
    }

    public void update(Object entity, String where) {
        db.update(table(entity.getClass()), values(entity), where, null);
    }

    /** Updates the row whose @Id is the entity's, as afinal's update(Object). */
    public void update(Object entity) {
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.isAnnotationPresent(Id.class)) {
                    db.update(table(entity.getClass()), values(entity), column(f) + "=?", new String[] { String.valueOf(f.get(entity)) });
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete(Object entity) {
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.isAnnotationPresent(Id.class)) {
                    db.delete(table(entity.getClass()), column(f) + "=?", new String[] { String.valueOf(f.get(entity)) });
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private String table(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        String name = t != null ? t.name() : clazz.getSimpleName();
        if (created.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            for (Field f : fields(clazz)) {
                Class<?> type = f.getType();
                sql.append(column(f)).append(type == String.class ? " TEXT" : " INTEGER");
                // Only an @Id field becomes the key, so without one, update(Object) and delete
                // touch no row; afinal falls back to a field named _id or id.
                if (f.isAnnotationPresent(Id.class)) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
                sql.append(',');
            }
            sql.setCharAt(sql.length() - 1, ')');
            db.execSQL(sql.toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!f.isSynthetic() && (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String column(Field f) {
        Id id = f.getAnnotation(Id.class);
        return id != null ? id.column() : f.getName();
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.isAnnotationPresent(Id.class)) {
                    continue;
                }
                Object v = f.get(entity);
                if (v instanceof Boolean) {
                    values.put(column(f), (Boolean) v ? 1 : 0);
                } else if (v != null) {
                    values.put(column(f), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        }
        return c.getString(i);
    }
}
