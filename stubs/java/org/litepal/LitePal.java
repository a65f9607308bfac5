// Stand-in for LitePal (org.litepal), not served by any registry: a small ORM over android.database.sqlite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Reads assets/litepal.xml, keeps one table per mapped class (columns = its non-static fields). */
public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    /** Binds LitePal to this application; the database is opened on first use. */
    public static synchronized void initialize(Context ctx) {
        if (helper != null) helper.close();
        helper = null;
        tables.clear();
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery(columns);
    }

    public static synchronized int delete(Class<?> modelClass, long id) {
        return database(modelClass).delete(modelClass.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    /** The open database with the table of modelClass present. */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        if (helper == null) {
            final List<String> mapped = new ArrayList<>();
            String name = "litepal";
            int version = 1;
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser p = Xml.newPullParser();
                p.setInput(in, "UTF-8");
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e != XmlPullParser.START_TAG) continue;
                    if ("dbname".equals(p.getName())) name = p.getAttributeValue(null, "value");
                    else if ("version".equals(p.getName())) version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                    else if ("mapping".equals(p.getName())) mapped.add(p.getAttributeValue(null, "class"));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/litepal.xml", e);
            }
            if (!name.endsWith(".db")) name += ".db";
            helper = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db, mapped);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // On a version change this stub only creates tables that do not exist yet, and
                    // existing tables keep their columns. LitePal instead adds and drops columns
                    // to match the mapped classes when the version in litepal.xml goes up.
                    createTables(db, mapped);
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(modelClass)) createTable(db, modelClass);
        return db;
    }

    private static void createTables(SQLiteDatabase db, List<String> classNames) {
        for (String name : classNames) {
            try {
                createTable(db, Class.forName(name));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("mapped class not found: " + name, e);
            }
        }
    }

    private static void createTable(SQLiteDatabase db, Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(modelClass)) {
            if (!f.getName().equals("id")) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
    }

    /** The persisted fields of a model class: non-static, non-transient, of a storable type. */
    public static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class && !c.getName().startsWith("org.litepal."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        // A field of any other type, such as java.util.Date, gets no column and is neither stored
        // nor loaded in this stub, whereas LitePal also persists Date fields.
        return null;
    }

    /** Field values of a model object, all but id. */
    public static ContentValues values(Object model) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                if (f.getName().equals("id")) continue;
                Object v = f.get(model);
                String k = f.getName();
                if (v == null) cv.putNull(k);
                else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
                else if (v instanceof String) cv.put(k, (String) v);
                else if (v instanceof Double || v instanceof Float) cv.put(k, ((Number) v).doubleValue());
                else cv.put(k, ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    /** Sets a field from a cursor column or a plain number. */
    static void set(Object model, Field f, Cursor c, int col) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(col)) {
            if (!t.isPrimitive()) f.set(model, null);
        } else if (t == String.class) f.set(model, c.getString(col));
        else if (t == long.class || t == Long.class) f.set(model, c.getLong(col));
        else if (t == int.class || t == Integer.class) f.set(model, c.getInt(col));
        else if (t == short.class || t == Short.class) f.set(model, c.getShort(col));
        else if (t == byte.class || t == Byte.class) f.set(model, (byte) c.getInt(col));
        else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(col) != 0);
        else if (t == double.class || t == Double.class) f.set(model, c.getDouble(col));
        else if (t == float.class || t == Float.class) f.set(model, c.getFloat(col));
    }

    public static void setId(Object model, long id) {
        for (Field f : fields(model.getClass())) {
            if (!f.getName().equals("id")) continue;
            try {
                Class<?> t = f.getType();
                if (t == long.class || t == Long.class) f.set(model, id);
                else if (t == int.class || t == Integer.class) f.set(model, (int) id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
