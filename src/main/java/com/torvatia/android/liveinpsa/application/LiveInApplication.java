package com.torvatia.android.liveinpsa.application;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up the local store. Schema version 7 is the last step of LiveInMigration.
 */
public class LiveInApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(7)
                .migration(new LiveInMigration())
                .build());
    }
}
