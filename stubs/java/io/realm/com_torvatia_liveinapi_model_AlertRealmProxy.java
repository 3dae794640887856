// Stand-in for the proxy class Realm's annotation processor makes for Alert (named by its @Parcel).
package io.realm;

import com.torvatia.liveinapi.model.Alert;

public class com_torvatia_liveinapi_model_AlertRealmProxy extends Alert {
}
