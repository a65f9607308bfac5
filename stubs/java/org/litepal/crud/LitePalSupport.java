// Stand-in for LitePal (org.litepal), not served by any registry: base class of the stored models.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Inserts all fields but id, then gives this object the new row id. */
    public boolean save() {
        synchronized (LitePal.class) {
            long row = LitePal.database(getClass()).insert(getClass().getSimpleName(), null, LitePal.values(this));
            if (row == -1) return false;
            LitePal.setId(this, row);
            return true;
        }
    }

    /** Writes all fields but id into the row with this id; returns the number of rows changed. */
    public int update(long id) {
        synchronized (LitePal.class) {
            // Also writes default values, which LitePal itself skips.
            return LitePal.database(getClass()).update(getClass().getSimpleName(), LitePal.values(this),
                    "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
