// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    /** Deletes these objects from the store (they become invalid) and empties the results. */
    public void deleteAllFromRealm() {
        synchronized (Realm.class) {
            for (E o : this) {
                Realm.rows(o.getClass()).remove(o);
                o.deleted = true;
            }
        }
        clear();
    }
}
