// Stand-in for the Realm database (not served by any registry here): a query over the stored
// objects of one class. Conditions are ANDed and run against the store when findAll/findFirst is
// called; field names are the Java field names of the model class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        final Field field = Realm.storedField(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String field.");
        }
        conditions.add(o -> Objects.equals(Realm.read(field, o), value));
        return this;
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        final Field field = numberField(fieldName);
        conditions.add(o -> ((Number) Realm.read(field, o)).longValue() >= value);
        return this;
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        final Field field = numberField(fieldName);
        conditions.add(o -> ((Number) Realm.read(field, o)).longValue() <= value);
        return this;
    }

    /** Matching objects as fresh copies, in the order they were first stored. */
    public RealmResults<E> findAll() {
        return Realm.select(clazz, conditions);
    }

    /** The first match (in store order) as a fresh copy, or null when nothing matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private Field numberField(String fieldName) {
        Field field = Realm.storedField(clazz, fieldName);
        Class<?> t = field.getType();
        if (t != long.class && t != int.class && t != short.class && t != byte.class
                && t != Long.class && t != Integer.class && t != Short.class && t != Byte.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not an integer field.");
        }
        return field;
    }
}
