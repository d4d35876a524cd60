// Stand-in for the Realm database (not served by any registry here): the result of a query, a
// read-only list of fresh copies of the matching stored objects. It remembers which stored rows
// they came from, so deleteAllFromRealm removes exactly those rows.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<Object> keys;
    private final List<E> rows;

    RealmResults(Class<E> clazz, List<Object> keys, List<E> rows) {
        this.clazz = clazz;
        this.keys = keys;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** A new RealmResults with the same objects sorted by the field (stable; nulls first). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        final Field field = Realm.storedField(clazz, fieldName);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) order.add(i);
        Comparator<Integer> byField = (a, b) -> {
            Comparable x = (Comparable) Realm.read(field, rows.get(a));
            Comparable y = (Comparable) Realm.read(field, rows.get(b));
            if (x == null || y == null) return x == y ? 0 : (x == null ? -1 : 1);
            return x.compareTo(y);
        };
        order.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        List<Object> sortedKeys = new ArrayList<>();
        List<E> sortedRows = new ArrayList<>();
        for (int i : order) {
            sortedKeys.add(keys.get(i));
            sortedRows.add(rows.get(i));
        }
        return new RealmResults<>(clazz, sortedKeys, sortedRows);
    }

    /**
     * Removes these rows from the store; must run inside a write transaction. Afterwards this
     * result is empty. Returns true when there was anything to delete.
     */
    public boolean deleteAllFromRealm() {
        Realm.delete(clazz, keys);
        boolean any = !rows.isEmpty();
        keys.clear();
        rows.clear();
        return any;
    }
}
