// Stand-in for LitePal (org.litepal), not served by any registry: the select(..).order(..).find(..) query.
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    private final String[] columns;
    private String orderBy;

    FluentQuery(String[] columns) {
        this.columns = columns == null || columns.length == 0 ? null : columns;
    }

    /** An ORDER BY clause such as "createTime desc". */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> result = new ArrayList<>();
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.database(modelClass);
            try (Cursor c = db.query(modelClass.getSimpleName(), columns, null, null, null, null, orderBy)) {
                Constructor<T> make = modelClass.getDeclaredConstructor();
                make.setAccessible(true);
                List<Field> fields = LitePal.fields(modelClass);
                while (c.moveToNext()) {
                    T model = make.newInstance();
                    for (Field f : fields) {
                        int col = c.getColumnIndex(f.getName());
                        if (col >= 0) LitePal.set(model, f, c, col);
                    }
                    result.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build " + modelClass.getName(), e);
            }
        }
        return result;
    }
}
