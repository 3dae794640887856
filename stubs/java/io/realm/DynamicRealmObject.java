// Stand-in for Realm Java's io.realm.DynamicRealmObject: field values by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {

    final Map<String, Object> values = new HashMap<>();

    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        return (E) values.get(fieldName);
    }
}
