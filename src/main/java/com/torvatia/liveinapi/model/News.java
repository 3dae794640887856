/*
 * Holds one news item that Realm stores and that Parceler carries between Android components
 * through News$$Parcelable. Parceler reads and writes it through its getter and setter pairs, and
 * two list setters name the converters that handle their RealmList values. The guid field is the
 * Realm primary key. Ordering through compareTo puts the most recently published item first.
 */
package com.torvatia.liveinapi.model;

import android.support.annotation.NonNull;

import com.torvatia.liveinapi.converter.DiaporamaListParcelConverter;
import com.torvatia.liveinapi.converter.StringRealmListParcelConverter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_torvatia_liveinapi_model_NewsRealmProxy;

import java.util.Date;

import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;

/**
 * BEAN serialisation goes through getters and setters. The Realm proxy class is listed so that
 * managed instances returned by Realm are parcelled by the same code as plain News objects.
 */
@Parcel(value = Parcel.Serialization.BEAN, analyze = { News.class }, implementations = { com_torvatia_liveinapi_model_NewsRealmProxy.class })
public class News extends RealmObject implements Comparable<News>{

    // As the primary key, each stored News needs a distinct guid.
    @PrimaryKey
	private String guid;
	private String tagline;
	private String taglineImage;
	private String simplenewsImage;
	private String redirectUrl;
	private String title;
	private String type;
	private String content;
	private String status;
	// Set through setDiaporama, whose converter annotation controls how this list is parcelled.
	private RealmList<Diaporama> diaporama;
	private Date publishedDate;
	private Date updatedDate;
	private String department;
	private String video;
    private String workplace;
	private Interview interview;
    private String language;
    // Themes are kept here as plain strings, not as Theme objects.
    private RealmList<String> theme;
    private boolean flag_slider;
    private String bullet_point_1;
    private String bullet_point_2;
    private String bullet_point_3;
    private String video_url;
    private String source;
    // New items start with this flag false, and the flag is carried through parcelling like the
    // other fields.
    private boolean republishedImageDownloaded = false;

    // Realm needs this no-argument constructor, and the parcel read also uses it to create an
    // empty News before filling its fields.
    public News() {
    }

    public boolean isFlag_slider() {
        return flag_slider;
    }

    public void setFlag_slider(boolean flag_slider) {
        this.flag_slider = flag_slider;
    }

    public String getBullet_point_1() {
        return bullet_point_1;
    }

    public void setBullet_point_1(String bullet_point_1) {
        this.bullet_point_1 = bullet_point_1;
    }

    public String getBullet_point_2() {
        return bullet_point_2;
    }

    public void setBullet_point_2(String bullet_point_2) {
        this.bullet_point_2 = bullet_point_2;
    }

    public String getBullet_point_3() {
        return bullet_point_3;
    }

    public void setBullet_point_3(String bullet_point_3) {
        this.bullet_point_3 = bullet_point_3;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public RealmList<String> getTheme() {
        return theme;
    }

    // Parceler cannot handle a RealmList directly, so this converter writes and reads the theme
    // strings.
    @ParcelPropertyConverter(StringRealmListParcelConverter.class)
    public void setTheme(RealmList<String> theme) {
        this.theme = theme;
    }

    public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public Date getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(Date publishedDate) {
		this.publishedDate = publishedDate;
	}

	public Date getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public RealmList<Diaporama> getDiaporama() {
		return diaporama;
	}

    // Same role as the theme converter, applied to the list of Diaporama objects.
    @ParcelPropertyConverter(DiaporamaListParcelConverter.class)
	public void setDiaporama(RealmList<Diaporama> diaporama) {
		this.diaporama = diaporama;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public Interview getInterview() {
		return interview;
	}

	public void setInterview(Interview interview) {
		this.interview = interview;
	}

	public String getTaglineImage() {
		return taglineImage;
	}

	public void setTaglineImage(String taglineImage) {
		this.taglineImage = taglineImage;
	}

	public String getSimplenewsImage() {
		return simplenewsImage;
	}

	public void setSimplenewsImage(String simplenewsImage) {
		this.simplenewsImage = simplenewsImage;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isRepublishedImageDownloaded() {
        return republishedImageDownloaded;
    }

    public void setRepublishedImageDownloaded(boolean republishedImageDownloaded) {
        this.republishedImageDownloaded = republishedImageDownloaded;
    }

    // Newest first
    @Override
    public int compareTo(@NonNull News another) {
        // The arguments are swapped so that later dates sort first. For example, if this item was
        // published after another, another's date compared to this date is negative, so this item
        // comes first. A null publishedDate on either side throws a NullPointerException.
        return another.getPublishedDate().compareTo(getPublishedDate());
    }
}
