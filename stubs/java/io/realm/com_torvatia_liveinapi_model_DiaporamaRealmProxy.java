// Stand-in for the proxy class Realm's annotation processor makes for Diaporama (named by its @Parcel).
package io.realm;

import com.torvatia.liveinapi.model.Diaporama;

public class com_torvatia_liveinapi_model_DiaporamaRealmProxy extends Diaporama {
}
