// Stand-in for the Realm database (not served by any registry here): a plain in-memory stand-in.
// Objects are stored as copies (made by reflection over their declared non-static fields, skipping
// @Ignore fields) keyed by their @PrimaryKey field; queries hand back fresh copies built through
// the public no-arg constructor. The data lives as long as the process, and Realm.init is taken as
// the process start: it begins from an empty store. All access is synchronized, so any thread may
// read and write. A transaction that throws is rolled back. executeTransactionAsync runs on one
// background thread in the order queued and posts onSuccess to the caller's Looper; refresh(),
// executeTransaction and every query first wait for the async transactions queued before them.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class Realm {

    private static final String TAG = "Realm";
    private static final Object LOCK = new Object();
    /** Class -> (primary key -> stored copy), in the order keys were first stored. */
    private static final Map<Class<?>, LinkedHashMap<Object, Object>> STORE = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static volatile Thread worker;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        worker = t;
        return t;
    });
    private static volatile Realm defaultInstance;
    /** Tables as they were before the open write transaction changed them (guarded by LOCK);
     *  null when no transaction is open. */
    private static Map<Class<?>, LinkedHashMap<Object, Object>> before;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private Realm() {
    }

    /** Starts the database with an empty store (after letting queued async writes finish). */
    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        awaitPending();
        synchronized (LOCK) {
            STORE.clear();
        }
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        Realm realm = defaultInstance;
        if (realm == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return realm;
    }

    /** Nothing to release: the in-memory store holds no native handles and outlives instances. */
    public void close() {
    }

    /** Waits until every async transaction queued so far has committed (or failed). */
    public void refresh() {
        awaitPending();
    }

    /** Runs the transaction on this thread; if it throws, its changes are undone and it rethrows. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        awaitPending();
        runInTransaction(transaction);
    }

    /**
     * Queues the transaction on the background thread and returns at once. On commit, onSuccess
     * is posted to this thread's Looper (run on the background thread if this thread has none);
     * a failing transaction is rolled back and logged, and onSuccess is not called.
     */
    public void executeTransactionAsync(final Transaction transaction,
                                        final Transaction.OnSuccess onSuccess) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        final Looper looper = Looper.myLooper();
        PENDING.incrementAndGet();
        ASYNC.execute(() -> {
            try {
                runInTransaction(transaction);
                if (onSuccess == null) return;
                if (looper != null) new Handler(looper).post(onSuccess::onSuccess);
                else onSuccess.onSuccess();
            } catch (Throwable e) {
                Log.e(TAG, "Async transaction failed and was rolled back", e);
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }

    /** Stores a copy, replacing any stored object with the same primary key; returns a copy. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        Object key = read(primaryKeyField(object.getClass()), object);
        writableTable(object.getClass()).put(key, copy(object));
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        if (objects == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copyToRealmOrUpdate(object));
        return copies;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    // ---- store internals, used by RealmQuery and RealmResults ----

    private void runInTransaction(Transaction transaction) {
        synchronized (LOCK) {
            if (before != null) throw new IllegalStateException("The Realm is already in a write transaction.");
            before = new HashMap<>();
            try {
                transaction.execute(this);
            } catch (Throwable e) {
                for (Map.Entry<Class<?>, LinkedHashMap<Object, Object>> saved : before.entrySet()) {
                    STORE.get(saved.getKey()).clear();
                    STORE.get(saved.getKey()).putAll(saved.getValue());
                }
                throw e;
            } finally {
                before = null;
            }
        }
    }

    private static void awaitPending() {
        if (PENDING.get() == 0 || Thread.currentThread() == worker || Thread.holdsLock(LOCK)) return;
        try {
            ASYNC.submit(() -> { }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class's table, saved for rollback on its first change in the open transaction. */
    private static LinkedHashMap<Object, Object> writableTable(Class<?> clazz) {
        if (!Thread.holdsLock(LOCK) || before == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        LinkedHashMap<Object, Object> table = STORE.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
        before.computeIfAbsent(clazz, c -> new LinkedHashMap<>(table));
        return table;
    }

    @SuppressWarnings("unchecked")
    static <E> RealmResults<E> select(Class<E> clazz, List<Predicate<Object>> conditions) {
        awaitPending();
        List<Object> keys = new ArrayList<>();
        List<E> rows = new ArrayList<>();
        synchronized (LOCK) {
            LinkedHashMap<Object, Object> table = STORE.get(clazz);
            if (table != null) {
                for (Map.Entry<Object, Object> row : table.entrySet()) {
                    boolean match = true;
                    for (Predicate<Object> condition : conditions) match = match && condition.test(row.getValue());
                    if (match) {
                        keys.add(row.getKey());
                        rows.add((E) copy(row.getValue()));
                    }
                }
            }
        }
        return new RealmResults<>(clazz, keys, rows);
    }

    static void delete(Class<?> clazz, List<Object> keys) {
        LinkedHashMap<Object, Object> table = writableTable(clazz);
        for (Object key : keys) table.remove(key);
    }

    /** Stored fields of the class and its superclasses: non-static, non-synthetic, not @Ignore. */
    static List<Field> storedFields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    static Field storedField(Class<?> clazz, String name) {
        for (Field f : storedFields(clazz)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field f : storedFields(clazz)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E source) {
        try {
            E target = (E) source.getClass().getConstructor().newInstance();
            for (Field f : storedFields(source.getClass())) f.set(target, f.get(source));
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(source.getClass() + " needs a public no-arg constructor", e);
        }
    }
}
