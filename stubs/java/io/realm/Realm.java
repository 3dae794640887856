// Stand-in for Realm Java's io.realm.Realm: a small in-memory object store shared by all instances.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /** Stored objects by model class; all access synchronizes on Realm.class. */
    private static Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    /** One write transaction at a time, owned by a thread (not by an instance). */
    private static final ReentrantLock writeLock = new ReentrantLock();
    private static RealmConfiguration defaultConfiguration;

    private boolean closed;

    /**
     * Starts a fresh, empty store: tests create a new application (which calls init) per test,
     * so no stored object leaks from one test to the next.
     */
    public static void init(Context context) {
        synchronized (Realm.class) {
            store = new HashMap<>();
        }
    }

    /** Kept only: the store is in memory, so there is no file to open or migrate. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (Realm.class) {
            for (RealmObject o : rows(clazz)) {
                o.deleted = true;
            }
            store.remove(clazz);
        }
    }

    /** Updates the stored object with the same primary key in place, or stores a copy. */
    public <E extends RealmObject> void copyToRealmOrUpdate(E object) {
        synchronized (Realm.class) {
            List<RealmObject> rows = rows(object.getClass());
            if (rows.contains(object)) {
                return;
            }
            Field key = null;
            for (Class<?> c = object.getClass(); c != RealmObject.class && key == null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        key = f;
                    }
                }
            }
            if (key != null) {
                Object value = get(object, key.getName());
                for (RealmObject o : rows) {
                    if (Objects.equals(value, get(o, key.getName()))) {
                        copyFields(object, o);
                        return;
                    }
                }
            }
            rows.add((RealmObject) copy(object));
        }
    }

    public <E extends RealmObject> void copyToRealmOrUpdate(Iterable<E> objects) {
        if (objects != null) {
            for (E o : objects) {
                copyToRealmOrUpdate(o);
            }
        }
    }

    /**
     * Runs execute in a write transaction on a background thread, then posts onSuccess, or
     * onError with what execute threw, to the calling thread's Looper. Nothing is rolled back on
     * error (the only caller throws before it writes).
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = getDefaultInstance();
                Throwable error = null;
                realm.beginTransaction();
                try {
                    transaction.execute(realm);
                } catch (Throwable t) {
                    error = t;
                } finally {
                    realm.commitTransaction();
                    realm.close();
                }
                final Throwable thrown = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (thrown == null) {
                            onSuccess.onSuccess();
                        } else {
                            onError.onError(thrown);
                        }
                    }
                });
            }
        }, "realm-async").start();
    }

    static List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> rows = store.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            store.put(clazz, rows);
        }
        return rows;
    }

    /** Reads a field by name, declared in the object's class or a superclass. */
    static Object get(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + name);
    }

    /** A copy of the same class; stored objects inside it (and RealmLists) are copied too. */
    private static Object copy(Object value) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object o : (RealmList<?>) value) {
                list.add(copy(o));
            }
            return list;
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        try {
            Object copy = value.getClass().getDeclaredConstructor().newInstance();
            copyFields(value, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Copies the model fields; a null RealmList becomes an empty one, as for managed objects. */
    private static void copyFields(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    Object v = f.get(from);
                    f.set(to, v == null && f.getType() == RealmList.class ? new RealmList<>() : copy(v));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
