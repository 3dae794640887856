/*
 * Feeds a RecyclerView with a mixed list: up to two alerts at the top, an optional settings card,
 * then the news items. Adapter positions map to list indexes by subtracting the alert rows (at
 * most two) and the settings slot, and getItemViewType, onBindViewHolder and the click listener
 * each repeat a form of this arithmetic, so they must change together. Data, Realm, context and
 * tab title come from the host through NewsAdapterFragmentInterface and can later be replaced with
 * the setters. Images come from internal storage keyed by guid, or a placeholder is shown while
 * GetImageTask downloads them, and a tap on any non-settings card opens NewsDetailActivity with
 * the parceled alert or news.
 */
package com.torvatia.android.liveinpsa.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvatia.android.liveinpsa.R;
import com.torvatia.android.liveinpsa.activities.NewsDetailActivity;
import com.torvatia.android.liveinpsa.utils.Constants;
import com.torvatia.liveinapi.model.Alert;
import com.torvatia.liveinapi.model.News;
import com.torvatia.liveinapi.model.Workplace;
import com.torvatia.liveinapi.tasks.GetImageTask;
import com.torvatia.liveinapi.utils.InternalStorageHelper;

import io.realm.Realm;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * Host fragment; supplies data at construction and receives the settings button clicks.
     */
    private NewsAdapterFragmentInterface callback;

    /**
     * Highest position already animated by setAnimation; starting at -1 lets position 0 animate
     * the first time.
     */
    private int lastPosition = -1;

    /**
     * Stays null under the first constructor when the callback returns null, which getItemCount
     * and getItemViewType test for.
     */
    private List<News> newsList;
    /**
     * Only the first two entries are ever displayed; later ones are ignored by every position
     * calculation.
     */
    private List<Alert> mAlertsResult;

    private Realm mRealm;
    /**
     * Cleared for the group tab in the first constructor; when false no settings row is counted or
     * bound.
     */
    private boolean showSettings   = true;
    private String mtabTitle;
    private Context mContext;
    private Activity activity;
    /**
     * Adapter position of the settings card, directly after the alert rows: min(2, alert count),
     * e.g. 0 alerts gives 0, 1 gives 1, 5 gives 2.
     */
    private int positionSettings;
    private final SharedPreferences defaultSharedPreferences;

    private String workplaceCode;


    /**
     * Contract the host implements: it supplies context, Realm, tab title and initial lists, and
     * handles the settings buttons.
     */
    public interface NewsAdapterFragmentInterface {
        Context getContext();

        Realm getmRealm();

        /**
         * May return null; the first constructor calls it twice, once to test and once to copy.
         */
        List<News> filldataNewsList();

        List<Alert> filldataAlertsList();

        void onParameterActuButtonClicked();

        void onParameterBrandsButtonClicked();

        String getMtabTitle();
    }

    public void setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
    }

    /**
     * Does not notify the RecyclerView; the caller has to trigger a refresh after replacing the
     * data.
     */
    public void setNewsList(List<News> newsList) {
        // Copies into a new ArrayList so later changes to the caller's list do not alter the
        // adapter's rows.
        this.newsList = new ArrayList<>(newsList);
    }

    public void setAlertsList(List<Alert> mAlertsResult) {
        this.mAlertsResult = mAlertsResult;
        // Recomputes the settings slot because it sits right after the alerts; the list must be
        // non-null.
        positionSettings = Math.min(2, this.mAlertsResult.size());
    }

    /**
     * Pulls all state from the callback; mContext is set first because the preferences and the tab
     * title check need it.
     */
    public NewsAdapter(Activity activity, NewsAdapterFragmentInterface callback) {
        this.activity         = activity;
        this.mContext         = callback.getContext();
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (mContext);
        this.callback = callback;
        mRealm        = callback.getmRealm();
        this.mtabTitle = callback.getMtabTitle();
        if (callback.filldataAlertsList() != null) this.mAlertsResult = callback.filldataAlertsList();
        if (callback.filldataNewsList() != null)
            this.newsList = new ArrayList<>(callback.filldataNewsList());
        // Relies on the alerts list being non-null at this point, so the callback is expected to
        // provide one.
        this.positionSettings = Math.min(2, this.mAlertsResult.size());

        // The group tab never shows the settings row, which also shifts news up by one position.
        if (mtabTitle.equals(mContext.getString(R.string.tab_groupe))) {
            setShowSettings(false);
        }
    }

    /**
     * Starts with empty lists and sets no activity.
     */
    public NewsAdapter(Realm realm, Context context, NewsAdapterFragmentInterface callback) {
        // showSettings stays true and positionSettings stays 0 until setAlertsList runs; with no
        // activity, taps open nothing.
        mContext         = context;
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (mContext);
        mRealm = realm;
        newsList = new ArrayList<>();
        mAlertsResult = new ArrayList<>();
        this.callback = callback;
        this.mtabTitle = callback.getMtabTitle();


    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView;
        // Types 1 and 2 are alerts sharing one layout, 3 is settings, 4 suggested news, 5 a slider
        // news card, anything else a normal news card.
        switch (viewType) {
            case 1: {
                itemLayoutView = LayoutInflater.from(mContext)
                        .inflate(R.layout.card_alert_workplace, parent, false);
                break;
            }
            case 2: {
                itemLayoutView = LayoutInflater.from(mContext)
                        .inflate(R.layout.card_alert_workplace, parent, false);
                break;
            }
            case 3: {
                itemLayoutView = LayoutInflater.from(mContext)
                        .inflate(R.layout.card_settings, parent, false);
                Button btnSettings = itemLayoutView.findViewById(R.id.settingsButtonBar);
                // On the group tab the card is collapsed with GONE; on the actu tab the button
                // reports the actu action, on every other tab the brands action.
                if (mtabTitle.equals(mContext.getString(R.string.tab_groupe))) {
                    itemLayoutView.setVisibility(View.GONE);
                } else if (mtabTitle.equals(mContext.getString(R.string.tab_actu))) {
                    btnSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onParameterActuButtonClicked();
                            }
                        }
                    });
                } else {
                    btnSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onParameterBrandsButtonClicked();
                        }
                    });
                }
                // Built with true so the holder skips its view lookups, and returned early so the
                // settings card gets no detail click listener.
                return new ViewHolder(itemLayoutView, true);
            }
            case 4: {
                itemLayoutView = LayoutInflater.from(mContext)
                        .inflate(R.layout.card_suggested_news, parent, false);
                break;
            }
            case 5: {
                itemLayoutView = LayoutInflater.from(mContext)
                        .inflate(R.layout.card_news_slider, parent, false);
                break;
            }
            default: {
                itemLayoutView = LayoutInflater.from(mContext)
                        .inflate(R.layout.card_news, parent, false);
                break;
            }

        }

        // create ViewHolder
        final ViewHolder viewHolder =  new ViewHolder(itemLayoutView, false);

        if (viewType != 3) {
            // Open the detail screen of the clicked alert or news
            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Read when the tap happens rather than when the holder is created, so the
                    // position reflects the holder's current binding.
                    int clickedPosition = viewHolder.getAdapterPosition();
                    int index = 0;
                    if (showSettings)
                        index++;
                    // Example: two alerts, settings shown, tap on position 5 gives 5 - 2 - 1 = 2,
                    // so newsList.get(2); the max clamps taps on alert or settings rows to 0.
                    int newsPosition = Math.max(clickedPosition - Math.min(mAlertsResult.size(), 2) -
                            index, 0);
                    News news = null;
                    Alert alert = null;
                    // Positions 0 and 1 are alerts only when at least one or two alerts exist.
                    if ((clickedPosition == 0 && mAlertsResult.size() > 0) || (clickedPosition == 1 &&
                            mAlertsResult.size() > 1))
                        alert = mAlertsResult.get(clickedPosition);
                    else if (newsPosition < newsList.size())
                        news = newsList.get(newsPosition);
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    // When neither an alert nor a news item matched, news is null and a wrapped
                    // null is packed.
                    if (alert != null) {
                        bundle.putParcelable(Constants.KEY_ALERT_DETAIL, Parcels.wrap(alert));  // pack your data into a Bundle
                    } else {
                        bundle.putParcelable(Constants.KEY_NEWS_DETAIL, Parcels.wrap(news));  // pack your data into a Bundle
                    }
                    // The detail screen reads the parcel from the extra named "bundle".
                    intent.putExtra("bundle", bundle);
                    // Adapters built by the second constructor have no activity, so their taps
                    // start nothing.
                    if (activity != null) {
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }

                }

            });
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        System.out.println("positionSettings = " + positionSettings);
        System.out.println("position = " + position);
        // The settings card carries no data to bind; its view and button were prepared at
        // creation.
        if (this.showSettings && positionSettings == position)
        {
            // Settings view is handled in OnCreateViewHolder function !!
            return;
        }

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        int index = 0;
        if (this.showSettings)
            index++;
        // Alerts presence may shift news positions !
        int newsIndex = Math.max(position - (index + Math.min(mAlertsResult.size(), 2)), 0);
        if ((position == 0 && mAlertsResult.size() > 0) || (position == 1 && mAlertsResult
                .size() > 1)) {
            final Alert alert = mAlertsResult.get(position);
            String filename = Constants.IMAGE_NAME;
            // Cache key under which the alert picture is stored for this guid.
            String tag = String.format("image/%1$s/picture", alert.getGuid());
            Bitmap bmpImage = InternalStorageHelper.loadBitmapFromInternalStorage(mContext, tag, filename);
            ImageView imageView = holder.mAlertWorkplaceThumbnail;
            // Tags the view with the guid, the same value handed to GetImageTask for this image.
            imageView.setTag(alert.getGuid());
            // The cached bitmap is used when it exists and either the status is neither
            // republished nor edited, or the republished image has already been downloaded.
            if (bmpImage != null && (!Constants.CRITERIA_STATE_REPUBLISHED.equals(alert.getStatus()) && !Constants.CRITERIA_STATE_EDITED.equals(alert.getStatus()) || alert.isRepublishedImageDownloaded())) {
                imageView.setImageBitmap(bmpImage);
            } else {
                // Shows the placeholder first; a download starts only when the picture field holds
                // a valid URL.
                imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.grp_psa));
                if (URLUtil.isValidUrl(alert.getPicture())) {
                    new GetImageTask(imageView, alert.getGuid(), Constants.IMAGE_TYPE_PICTURE, mContext,
                            filename).execute(alert.getPicture());
                }
            }
            // "ALL" is matched here without regard to case.
            if ("ALL".equalsIgnoreCase(alert.getWorkplace())) {
                holder.mAlertWorkplaceType.setText("CORPORATE");
            } else {
                // A code with no stored Workplace shows as corporate too.
                Workplace workplace = mRealm.where(Workplace.class).equalTo("code", alert.getWorkplace()).findFirst();
                holder.mAlertWorkplaceType.setText(workplace != null && workplace.getTitle() != null ? workplace.getTitle().toUpperCase() : "CORPORATE");
            }
            // Short locale date followed by short locale time of the publication date.
            holder.mAlertWorkplacePublicationDate.setText(String.format("%1$s %2$s", dateFormat.format
                            (alert.getPublicationDate()),
                    timeFormat.format(alert.getPublicationDate())));
            holder.mAlertWorkplaceTitle.setText(alert.getTitle());
            holder.mAlertWorkplaceTagline.setText(alert.getTagline());

        } else {
            // A position past the end of the news list binds nothing and leaves the holder as it
            // was.
            if (newsIndex < newsList.size()) {
                final News news = newsList.get(newsIndex);

                holder.mNewsThumbnail.setTag(news.getGuid());

                String filename = Constants.IMAGE_NAME;
                // News thumbnails are cached under the tagline image key, separate from alert
                // pictures.
                String tag = String.format("image/%1$s/taglineImage", news.getGuid());
                Bitmap bmpImage = InternalStorageHelper.loadBitmapFromInternalStorage(mContext, tag, filename);
                // Same cache rule as for alerts: a republished or edited item needs its new image
                // downloaded before the cached bitmap is reused.
                if (bmpImage != null && (!Constants.CRITERIA_STATE_REPUBLISHED.equals(news.getStatus()) && !Constants.CRITERIA_STATE_EDITED.equals(news.getStatus()) || news.isRepublishedImageDownloaded())) {
                    holder.mNewsThumbnail.setImageBitmap(bmpImage);
                } else {
                    holder.mNewsThumbnail.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.grp_psa));
                    if (URLUtil.isValidUrl(news.getTaglineImage())) {
                        new GetImageTask(holder.mNewsThumbnail, news.getGuid(), Constants.IMAGE_TYPE_TAGLINE, mContext, filename).execute(news.getTaglineImage());
                    }
                }

                String source = news.getSource();
                // Long sources are cut to 25 characters plus "...", so a 30-character source shows
                // as 28 characters.
                if (source.length() > 25)
                    source = source.substring(0, 25) + "...";
                holder.mNewsSource.setText(source);
                holder.mNewsTitle.setText(news.getTitle());
                // Both visibilities are set on each branch because recycled holders may carry the
                // other layout state.
                if (news.getBullet_point_1() == null && news.getBullet_point_2() == null) {
                    holder.bulletPoints.setVisibility(View.GONE);
                    holder.mNewsTagline.setVisibility(View.VISIBLE);
                    holder.mNewsTagline.setText(news.getTagline());
                } else {
                    holder.bulletPoints.setVisibility(View.VISIBLE);
                    holder.mNewsTagline.setVisibility(View.GONE);
                    // A missing bullet shows as empty text while the other one still shows.
                    holder.bulletPoint1.setText((news.getBullet_point_1() != null ? "• " + news
                            .getBullet_point_1() : ""));
                    holder.bulletPoint2.setText((news.getBullet_point_2() != null ? "• " + news
                            .getBullet_point_2() : ""));
                }

                // News cards show only the date, not the time.
                holder.mNewsPublicationDate.setText(String.format("%1$s", dateFormat.format(news
                        .getPublishedDate())));
            }


        }
    }

    /**
     * Slides the view up from one screen height below to its place over 700 ms with a decelerating
     * curve; only positions beyond lastPosition animate, so scrolling back does not replay it.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated

        if (position > lastPosition) {
            lastPosition = position;

            viewToAnimate.setTranslationY(getScreenHeight(viewToAnimate.getContext()));
            viewToAnimate.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(700)
                    .start();
        }

    }

    /**
     * Returns the default display's height in pixels, used as the starting offset of the slide-in.
     */
    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }


    @Override
    public int getItemCount() {
        int itemCount = 0;
        // News rows are counted only when the list is non-null, non-empty and its first element
        // reports isValid; otherwise only alerts and settings rows remain.
        if (newsList != null && !newsList.isEmpty() && newsList.get(0).isValid()) {
            itemCount = newsList.size(); //news
        }
        // Example: 3 news, 4 alerts and settings shown gives 3 + 2 + 1 = 6 rows.
        itemCount += Math.min(mAlertsResult.size(), 2); //alerts
        if (showSettings) itemCount += 1; //settings
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The suggested news tab uses type 4 for every position, with no alert or settings types.
        if (mtabTitle.equals("suggestedNews")) {
            return 4;
        } else {
            if (showSettings) {
                // Checked before alerts, so with no alerts position 0 is the settings card.
                if (position == positionSettings)
                    return 3; //SETTINGS
            }
            if ((position == 0 && mAlertsResult.size() > 0) ||
                    (position == 1 && mAlertsResult.size() > 1)) {
                // Only the exact case "All" yields type 1; both alert types inflate the same
                // layout.
                if (mAlertsResult.get(position).getWorkplace().equals("All"))
                    return 1;
                else
                    return 2;
            } else {

                // Removes the alert rows, capped at two, from the position.
                if (mAlertsResult.size() > 0) {
                    if (mAlertsResult.size() > 2)
                        position -= 2;
                    else
                        position -= mAlertsResult.size();
                }
                // On the actu and marques tabs one more row is removed for the settings card;
                // other tabs subtract nothing for it. Example: actu tab, one alert, position 3
                // gives 3 - 1 - 1 = 1.
                if (mtabTitle.equals(mContext.getString(R.string.tab_actu)) || mtabTitle.equals(mContext.getString(R.string.tab_marques))) {
                    position--;

                    if (newsList != null && newsList.size() > position && position >= 0 && newsList.get(position).isFlag_slider())
                        return 5;
                } else
                if (newsList != null && newsList.size() > position && newsList.get(position).isFlag_slider()) return 5;
                // Falls back to the normal news card, including positions that do not map into the
                // list.
                return 0;

            }
        }
    }


    /**
     * Holds the views of every card layout; findViewById returns null for ids absent from the
     * inflated layout, so which fields are set depends on the view type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout mContainer = null;
        public ImageView mNewsThumbnail = null;
        public TextView mNewsSource = null;
        public TextView mNewsPublicationDate = null;
        public TextView mNewsTitle =null;
        public TextView mNewsTagline =null;
        public TextView mAlertCorporatePublicationDate =null;
        public TextView mAlertCorporateTitle=null;
        public TextView mAlertCorporateTagline=null;
        public TextView mAlertWorkplaceType = null;
        public ImageView mAlertWorkplaceThumbnail=null;
        public TextView mAlertWorkplacePublicationDate=null;
        public TextView mAlertWorkplaceTitle=null;
        public TextView mAlertWorkplaceTagline=null;
        public LinearLayout bulletPoints = null;
        public TextView bulletPoint1=null;
        public TextView bulletPoint2=null;
        public TextView bulletPoint3=null;
        public ImageView view_thumbnail = null;
        public ImageView view_thumbnail_line = null;
        private boolean mIsSettingView;
        /**
         * A settings holder skips all lookups and leaves every field null.
         */
        public ViewHolder(View itemLayoutView, boolean isSettingView) {
            super(itemLayoutView);
            mIsSettingView = isSettingView;
            if (!mIsSettingView) {
                mContainer = itemLayoutView.findViewById(R.id.card_view);
                mNewsThumbnail = itemLayoutView.findViewById(R.id.image_news_thumbnail);
                mNewsSource = itemLayoutView.findViewById(R.id.text_news_source);
                mNewsPublicationDate = itemLayoutView.findViewById(R.id.text_news_date);
                mNewsTitle = itemLayoutView.findViewById(R.id.text_news_title);
                mNewsTagline = itemLayoutView.findViewById(R.id.text_news_tagline);
                mAlertCorporatePublicationDate = itemLayoutView.findViewById(R.id
                        .text_alert_corporate_date);
                mAlertCorporateTitle = itemLayoutView.findViewById(R.id
                        .text_alert_corporate_title);
                mAlertWorkplaceThumbnail = itemLayoutView.findViewById(R.id
                        .image_alert_workplace_thumbnail);
                mAlertWorkplaceType = itemLayoutView.findViewById(R.id
                        .text_alert_workplace_type);
                mAlertCorporateTagline = itemLayoutView.findViewById(R.id
                        .text_alert_corporate_tagline);
                mAlertWorkplacePublicationDate = itemLayoutView.findViewById(R.id
                        .text_alert_workplace_date);
                mAlertWorkplaceTitle = itemLayoutView.findViewById(R.id
                        .text_alert_workplace_title);
                mAlertWorkplaceTagline = itemLayoutView.findViewById(R.id
                        .text_alert_workplace_tagline);
                bulletPoints = itemLayoutView.findViewById(R.id
                        .bullet_points);
                bulletPoint1 = itemLayoutView.findViewById(R.id
                        .bullet_point_1);
                bulletPoint2 = itemLayoutView.findViewById(R.id
                        .bullet_point_2);
                view_thumbnail = itemLayoutView.findViewById(R.id
                        .view_thumbnail);
                view_thumbnail_line = itemLayoutView.findViewById(R.id
                        .view_thumbnail_line);
            }
        }

        /**
         * Skips settings holders because their container field is never assigned.
         */
        public void clearAnimation() {
            if (!mIsSettingView) {
                mContainer.clearAnimation();
            }
        }


    }



    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops any running animation on the card container when it leaves the window.
        holder.clearAnimation();
    }

}
