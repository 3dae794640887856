// Stand-in for Realm Java's io.realm.RealmObject: the base class of the stored models.
package io.realm;

public abstract class RealmObject {

    /** Set when the stored object is deleted; transient so that Gson leaves it out. */
    transient boolean deleted;

    /** False once this stored object has been deleted, true otherwise. */
    public final boolean isValid() {
        return !deleted;
    }
}
