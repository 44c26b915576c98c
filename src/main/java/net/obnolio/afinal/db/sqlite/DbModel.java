package net.obnolio.afinal.db.sqlite;

import java.util.HashMap;

/** One row of a FinalDb query: column name to value (as text, null for SQL NULL). */
public class DbModel {

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public Object get(String column) {
        return values.get(column);
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }
}
