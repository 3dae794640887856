/*
 * Realm schema migration that brings an older database up to the current layout in one migrate
 * call. Each block runs when the stored oldVersion is below its step, so a device several versions
 * behind runs every later block in turn. Fields are added only if absent and types are created
 * only if missing, and existing rows get default values through transform. Versions 0–1 gain
 * video_url, while versions 2–3 already have it and only make it nullable.
 */
package com.torvatia.android.liveinpsa.application;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Holds no state; all of its behaviour is in migrate.
 */
class LiveInMigration implements RealmMigration {


    /**
     * Sets how many bullet_point_N text fields the version 7 step adds to News.
     */
    private static final int BULLET_POINT_COUNT = 3;

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
        // Versions 0 and 1 have no video_url; existing news rows get "" as its value.
        if(oldVersion < 2){
            RealmObjectSchema newsSchema = realm.getSchema().get("News");
            if(!newsSchema.hasField("video_url")) {
                newsSchema.addField("video_url", String.class)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject dynamicRealmObject) {
                                dynamicRealmObject.set("video_url", "");
                            }
                        });
            }
        }else if(2 <= oldVersion &&  oldVersion < 4){
            // Any exception from setNullable is logged and ignored, so the rest of the migration
            // still runs.
            try{
                realm.getSchema().get("News").setNullable("video_url", true);
            } catch (Exception ex){
                Log.w("LiveInMigration", "video_url already nullable");
            }
        }

        if(oldVersion < 5){
            RealmObjectSchema newsSchema = realm.getSchema().get("News");

            // The theme field is added only if News lacks it, so running this step again does not
            // fail.
            if(!newsSchema.hasField("theme")) {
                newsSchema.addRealmListField("theme", String.class)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject dynamicRealmObject) {
                                dynamicRealmObject.set("theme", new RealmList<Integer>());
                            }
                        });
            }

            oldVersion++;
        }
        if(oldVersion < 6){
            RealmSchema schema = realm.getSchema();

            RealmObjectSchema newsSchema = schema.get("News");

            if(!newsSchema.hasField("flag_slider")) {
                newsSchema.addField("flag_slider", Boolean.TYPE)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject dynamicRealmObject) {
                                dynamicRealmObject.set("flag_slider", false);
                            }
                        });
            }

            // Brand and Theme get title as primary key, which copyToRealmOrUpdate in the splash
            // screen needs to match rows.
            if(schema.get("Brand") == null) {
                schema.create("Brand")
                        .addField("title", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("code", String.class);
            }

            if(schema.get("Theme") == null) {
                schema.create("Theme")
                        .addField("title", String.class, FieldAttribute.PRIMARY_KEY);
            }

            // Drops theme from Alert only if present; the code assumes the Alert type exists.
            RealmObjectSchema alertSchema = schema.get("Alert");
            if(alertSchema.hasField("theme")){
                alertSchema.removeField("theme");
            }

            oldVersion++;

        }

        if(oldVersion < 7){
            RealmObjectSchema newsSchema = realm.getSchema().get("News");
            // With BULLET_POINT_COUNT = 3 this adds bullet_point_1, bullet_point_2 and
            // bullet_point_3, each set to "" on existing rows.
            for(int i = 1; i <= BULLET_POINT_COUNT; i++){
                if(!newsSchema.hasField("bullet_point_" + i)) {
                    // The anonymous Function can capture only an effectively final local, so i is
                    // copied; each transform fills its own bullet_point_N field.
                    final int finalI = i;
                    newsSchema.addField("bullet_point_" + i, String.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(DynamicRealmObject dynamicRealmObject) {
                                    dynamicRealmObject.set("bullet_point_" + finalI, "");
                                }
                            });
                }
            }
        }


    }
}
