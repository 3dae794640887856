// Stand-in for the proxy class Realm's annotation processor makes for Interview (named by its @Parcel).
package io.realm;

import com.torvatia.liveinapi.model.Interview;

public class com_torvatia_liveinapi_model_InterviewRealmProxy extends Interview {
}
