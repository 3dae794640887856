/*
 * Checks that News and Alert keep every field through a Parceler wrap, an Android Parcel and an
 * unwrap. The JSON model is read with Gson, sent through the parcel, and written back to a JSON
 * tree for comparison with the source.
 */
package com.torvatia.liveinapi.model;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.torvatia.android.liveinpsa.AppTestBase;

import org.junit.Test;
import org.parceler.Parcels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class ParcelableTest extends AppTestBase {
    /**
     * The same date format reads the date strings in the JSON and writes them back. The
     * round-tripped dates therefore compare as the same strings.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /** Every field of json goes through Parcels.wrap, a Parcel and Parcels.unwrap and comes back. */
    private static void roundTrip(Class<?> type, String json) {
        Object model = GSON.fromJson(json, type);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(model), 0);
        // The parcel is rewound to the start before reading. Without this, readParcelable would
        // start after the written data.
        parcel.setDataPosition(0);
        Object back = Parcels.unwrap(parcel.readParcelable(type.getClassLoader()));
        parcel.recycle();
        // Ensures unwrap built a new object instead of giving back the original reference.
        assertNotSame(model, back);
        // The JSON trees compare objects regardless of key order, but list order must match. The
        // diaporama items, with order 2 then 1, must come back unsorted. Gson drops null fields by
        // default, so a field lost in the parcel shows up as a missing key.
        assertEquals(new JsonParser().parse(json), GSON.toJsonTree(back));
    }

    @Test
    public void newsAndAlertSurviveParcelRoundTrip() {
        // The keys are unquoted and the strings use single quotes. Gson's fromJson and JsonParser
        // parse leniently and accept this.
        roundTrip(News.class, "{guid:'g',tagline:'tl',taglineImage:'ti',simplenewsImage:'si',redirectUrl:'ru',"
                + "title:'t',type:'diaporama',content:'c',status:'s',department:'d',video:'vi',workplace:'w',"
                + "language:'fr-FR',source:'so',video_url:'vu',bullet_point_1:'b1',bullet_point_2:'b2',"
                + "bullet_point_3:'b3',flag_slider:true,republishedImageDownloaded:true,"
                + "publishedDate:'2024-03-01 10:00:00',updatedDate:'2024-03-02 11:30:00',theme:['RH','Sport'],"
                + "diaporama:[{title:'t1',description:'d1',thumbnailUrl:'th1',url:'u1',order:2},"
                + "{title:'t2',description:'d2',thumbnailUrl:'th2',url:'u2',order:1}],interview:{image:'ii',text:'it'}}");
        roundTrip(Alert.class, "{guid:'g',title:'t',tagline:'tl',language:'fr-FR',workplace:'w',newsBody:'nb',"
                + "status:'s',picture:'p',source:'so',isRead:true,republishedImageDownloaded:true,"
                + "publicationDate:'2024-03-01 10:00:00',expirationDate:'2024-03-08 10:00:00'}");
    }
}
