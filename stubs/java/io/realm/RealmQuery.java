// Stand-in for Realm Java's io.realm.RealmQuery: filters and sorts the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    /** Conditions as triples: field name, value, Boolean.TRUE for equal or FALSE for not equal. */
    private final List<Object[]> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Object[]{fieldName, value, true});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.add(new Object[]{fieldName, value, true});
        return this;
    }

    /** A row whose field is null is kept. */
    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        conditions.add(new Object[]{fieldName, value, false});
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // These results are a fixed copy, while Realm's RealmResults update themselves as the
        // stored data changes.
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.class) {
            for (RealmObject o : Realm.rows(clazz)) {
                boolean match = true;
                for (Object[] c : conditions) {
                    match &= Objects.equals(c[1], Realm.get(o, (String) c[0])) == (Boolean) c[2];
                }
                if (match) {
                    results.add((E) o);
                }
            }
        }
        if (sortField != null) {
            Comparator<E> byField = new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) Realm.get(a, sortField);
                    Object y = Realm.get(b, sortField);
                    return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                }
            };
            Collections.sort(results, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        return results;
    }

    /** The first match, or null when none. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
