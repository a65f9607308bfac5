/*
 * Passes every preference read and write unchanged to one PreferencesDataSource, held in a lazily
 * created static singleton. Defaults, storage and persistence all come from that data source.
 */
package com.taldano.scan.prefrences;

public class PreferencesRepository implements PreferencesDataSource {
    /**
     * Created by the first getInstance call. Later calls return this same instance and ignore
     * their argument.
     */
    private static PreferencesRepository INSTANCE = null;

    private PreferencesDataSource mDataSource;

    /**
     * The constructor is public, so callers can also build their own repository over any source,
     * outside the singleton.
     */
    public PreferencesRepository(PreferencesDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    /**
     * The dataSource argument counts only on the first call. For example, after getInstance(x), a
     * call to getDefaultInstance still returns the repository over x.
     */
    public static PreferencesRepository getInstance(PreferencesDataSource dataSource) {
        if (INSTANCE == null) {
            INSTANCE = new PreferencesRepository(dataSource);
        }
        return INSTANCE;
    }

    public static PreferencesRepository getDefaultInstance() {
        return getInstance(PreferencesLocalDataSource.getInstance());
    }

    @Override
    public boolean contains(String key) {
        return mDataSource.contains(key);
    }

    @Override
    public void clear() {
        mDataSource.clear();
    }

    @Override
    public void setString(String key, String value) {
        mDataSource.setString(key, value);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        mDataSource.setBoolean(key, value);
    }

    @Override
    public void setInt(String key, int value) {
        mDataSource.setInt(key, value);
    }

    @Override
    public void setLong(String key, long value) {
        mDataSource.setLong(key, value);
    }

    @Override
    public void setFloat(String key, float value) {
        mDataSource.setFloat(key, value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mDataSource.getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mDataSource.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return mDataSource.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mDataSource.getLong(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return mDataSource.getFloat(key, defaultValue);
    }

}
