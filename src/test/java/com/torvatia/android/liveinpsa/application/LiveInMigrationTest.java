/*
 * Checks that the migration the app registers upgrades each past schema version to 7. The
 * migration object and target version are read by reflection from Realm's default configuration.
 * For each version from 1 to 6, old() shapes a fresh dynamic realm like that version and adds one
 * News row, then the migration runs on it. The schema and that same row are then checked against
 * the version-7 layout.
 */
package com.torvatia.android.liveinpsa.application;

import com.torvatia.android.liveinpsa.AppTestBase;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import static io.realm.FieldAttribute.PRIMARY_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LiveInMigrationTest extends AppTestBase {

    /**
     * Reads a private field by reflection; passing a null object reads a static field.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The schema of a store at version v, with one News row. */
    private static DynamicRealmObject old(DynamicRealm realm, int v) {
        RealmSchema s = realm.getSchema();
        // News and Alert exist at every version, each keyed by guid.
        RealmObjectSchema news = s.create("News").addField("guid", String.class, PRIMARY_KEY);
        RealmObjectSchema alert = s.create("Alert").addField("guid", String.class, PRIMARY_KEY);
        // The row is created before the per-version fields are added, and the set calls below fill
        // those fields on it.
        DynamicRealmObject row = realm.createObject("News");
        // video_url exists from version 2 and is made required only at version 2, so upgrading
        // from 2 must make it nullable again.
        if (v >= 2) {
            news.addField("video_url", String.class);
            row.set("video_url", "v");
            if (v == 2) {
                news.setNullable("video_url", false);
            }
        }
        // From version 5 News has a theme list holding one entry, so a size of 1 is expected after
        // the upgrade.
        if (v >= 5) {
            news.addRealmListField("theme", String.class);
            RealmList<String> themes = new RealmList<>();
            themes.add("RH");
            row.set("theme", themes);
        }
        // Before 6, Alert carries a theme list that version 7 no longer has, and Brand and Theme
        // do not exist yet. From 6 on, News has flag_slider and both classes exist already.
        if (v < 6) {
            alert.addRealmListField("theme", String.class);
        } else {
            news.addField("flag_slider", boolean.class);
            row.set("flag_slider", true);
            s.create("Brand").addField("title", String.class, PRIMARY_KEY).addField("code", String.class);
            s.create("Theme").addField("title", String.class, PRIMARY_KEY);
        }
        return row;
    }

    @Test
    public void configuredMigrationUpgradesEachOldVersionTo7() throws Exception {
        Object config = field(Realm.class, null, "defaultConfiguration");
        // The reflected schemaVersion is a long and comes back boxed as Long.
        long version = (Long) field(RealmConfiguration.class, config, "schemaVersion");
        LiveInMigration migration = (LiveInMigration) field(RealmConfiguration.class, config, "migration");
        assertEquals(7, version);
        for (int v = 1; v <= 6; v++) {
            // A new realm for each version keeps one run's changes out of the next.
            DynamicRealm realm = new DynamicRealm();
            DynamicRealmObject row = old(realm, v);
            migration.migrate(realm, v, version);
            RealmSchema s = realm.getSchema();
            String at = "from " + v;
            assertTrue(at, s.get("News").isNullable("video_url"));
            // From version 1 the field did not exist, so the migration must fill it with ""; from
            // 2 on, the "v" set in old() must survive.
            assertEquals(at, v < 2 ? "" : "v", row.get("video_url"));
            assertEquals(at, v < 5 ? 0 : 1, ((List<?>) row.get("theme")).size());
            // flag_slider was set to true only at version 6; for older versions it is added by the
            // migration and reads false.
            assertEquals(at, v == 6, row.get("flag_slider"));
            assertTrue(at, s.get("Brand").isPrimaryKey("title") && s.get("Brand").hasField("code"));
            assertTrue(at, s.get("Theme").isPrimaryKey("title"));
            assertFalse(at, s.get("Alert").hasField("theme"));
            // The three bullet_point fields are new for every start version and must read as "".
            for (int i = 1; i <= 3; i++) {
                assertEquals(at, "", row.get("bullet_point_" + i));
            }
        }
    }
}
