// Stand-in for the proxy class Realm's annotation processor makes for News (named by its @Parcel).
package io.realm;

import com.torvatia.liveinapi.model.News;

public class com_torvatia_liveinapi_model_NewsRealmProxy extends News {
}
