// Stand-in for Realm Java's io.realm.RealmObjectSchema: one class's fields and stored objects.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final Set<String> fields = new HashSet<>();
    private final Set<String> nullable = new HashSet<>();
    private String primaryKey;
    final List<DynamicRealmObject> objects = new ArrayList<>();

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    public boolean isNullable(String fieldName) {
        return nullable.contains(fieldName);
    }

    public boolean isPrimaryKey(String fieldName) {
        return fieldName.equals(primaryKey);
    }

    /** Fields of a non-primitive type start nullable. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        if (!fieldType.isPrimitive()) {
            nullable.add(fieldName);
        }
        if (Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) {
            primaryKey = fieldName;
        }
        return this;
    }

    /**
     * The element type is ignored here, while Realm uses it as the type of the list's values.
     */
    public RealmObjectSchema addRealmListField(String fieldName, Class<?> fieldType) {
        addField(fieldName, RealmList.class);
        nullable.remove(fieldName);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!fields.remove(fieldName)) {
            throw new IllegalArgumentException("Field does not exist: " + fieldName);
        }
        nullable.remove(fieldName);
        if (isPrimaryKey(fieldName)) {
            primaryKey = null;
        }
        for (DynamicRealmObject o : objects) {
            o.values.remove(fieldName);
        }
        return this;
    }

    /** Throws when the field is absent or already has that nullability. */
    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        if (!hasField(fieldName)) {
            throw new IllegalArgumentException("Field does not exist: " + fieldName);
        }
        if (isNullable(fieldName) == nullable) {
            throw new IllegalStateException("Field is already " + (nullable ? "nullable" : "required") + ": " + fieldName);
        }
        if (nullable) {
            this.nullable.add(fieldName);
        } else {
            // Stored nulls stay as they are here, while Realm turns them into the type's default
            // value when a field becomes required.
            this.nullable.remove(fieldName);
        }
        return this;
    }

    /** Applies the function to each stored object of this class. */
    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject o : objects) {
            function.apply(o);
        }
        return this;
    }
}
