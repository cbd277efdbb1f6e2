/*
 * Packs four unrelated pairings into two untyped fields, chosen by constructor: SQL text with bind
 * values, a concurrent map with a counter, a cache store with a key, or a billing result with a
 * list. getSql and bindArguments assume the first pairing and release assumes the third; on
 * another pairing their casts throw ClassCastException unless the field is null.
 */
package app.sql;

import ads.Lifecycle;
import db.SqlStatement;
import cache.ResourceHolder;
import cache.CacheKey;
import store.CacheStore;
import billing.BillingResult;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SqlQuery implements SqlBindable, ResourceHolder {
    /**
     * Holds the SQL string, the map, the cache key or the list, depending on the constructor.
     */
    public Object bindArgs;

    /**
     * Holds the bind values, the counter, the cache store or the billing result, depending on the
     * constructor.
     */
    public Object args;

    public SqlQuery(String sql, Object[] args) {
        this.bindArgs = sql;
        this.args = args;
    }

    public SqlQuery() {
        this.bindArgs = new ConcurrentHashMap();
        this.args = new AtomicInteger(0);
    }

    public SqlQuery(CacheStore cacheStore, CacheKey key) {
        this.args = cacheStore;
        this.bindArgs = key;
    }

    public SqlQuery(BillingResult billingResult, List list) {
        this.bindArgs = list;
        this.args = billingResult;
    }

    @Override
    public void bindArguments(SqlProgram program) {
        Object[] values = (Object[]) this.args;
        // A null array skips binding altogether.
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                Object value = values[i];
                // Bind positions start at 1.
                int index = i + 1;
                // Floats and doubles bind as double; Long, Integer, Short, Byte and Boolean bind
                // as long; String binds as string. Example: {null, 3, "x", true} binds null at 1,
                // long 3 at 2, "x" at 3 and long 1 at 4.
                if (value == null) {
                    ((SqlStatement) program).delegate.bindNull(index);
                } else if (value instanceof byte[]) {
                    ((SqlStatement) program).delegate.bindBlob(index, (byte[]) value);
                } else {
                    double doubleValue;
                    if (value instanceof Float) {
                        doubleValue = ((Float) value).floatValue();
                    } else if (value instanceof Double) {
                        doubleValue = ((Double) value).doubleValue();
                    } else {
                        long longValue;
                        if (value instanceof Long) {
                            longValue = ((Long) value).longValue();
                        } else if (value instanceof Integer) {
                            longValue = ((Integer) value).intValue();
                        } else if (value instanceof Short) {
                            longValue = ((Short) value).shortValue();
                        } else if (value instanceof Byte) {
                            longValue = ((Byte) value).byteValue();
                        } else {
                            if (value instanceof String) {
                                ((SqlStatement) program).delegate.bindString(index, (String) value);
                                // Skips the shared bindLong below, which only integral and Boolean
                                // values reach.
                                continue;
                            }
                            if (!(value instanceof Boolean)) {
                                // Any other type, such as a Character, stops binding here, and
                                // positions already bound stay bound.
                                throw new IllegalArgumentException("Cannot bind " + value + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                            }
                            longValue = ((Boolean) value).booleanValue() ? 1L : 0L;
                        }
                        ((SqlStatement) program).delegate.bindLong(index, longValue);
                        // Skips the bindDouble below, which only Float and Double values reach.
                        continue;
                    }
                    ((SqlStatement) program).delegate.bindDouble(index, doubleValue);
                }
            }
        }
    }

    @Override
    public String getSql() {
        return (String) this.bindArgs;
    }

    @Override
    public void release(Lifecycle lifecycleRegistry) {
        ((CacheStore) this.args).entries.remove((CacheKey) this.bindArgs);
    }
}
