// Stand-in for Realm Java's io.realm.DynamicRealm: a schema with its objects, for a migration.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }

    /** Adds an object to a class of the schema (so a test can build old data). */
    public DynamicRealmObject createObject(String className) {
        DynamicRealmObject object = new DynamicRealmObject();
        schema.get(className).objects.add(object);
        return object;
    }
}
