/*
 * Feeds a RecyclerView with rows for a list of VideoItem objects, where each item's own view type
 * picks its row: a video row in list or grid layout, or an ad slot in one of two holders.
 * onCreateViewHolder inflates the row for the type and onBindViewHolder fills it. Video rows get a
 * name, a thumbnail through Glide, a duration and click listeners. Ad slots start a request whose
 * callbacks load the ad, download its media and then bind it. The adapter reads the owning
 * HDMXPlayerPrivateList activity's action mode flag and selection for the checkboxes, and its
 * static pending flags and section count, which limit how many ads are requested.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.velratra.player.hdplayer.playit.R;
import com.velratra.player.hdplayer.playit.YourApplication;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPrivateList;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public YourApplication app;
    public HDMXPlayerPrivateList activity;
    public ArrayList<VideoItem> videoList;
    public AdViewHolder adHolder;
    public Context context;
    public NativeAd nativeAd;
    public ItemClickListener clickListener;
    /**
     * Flipped only by toggleListMode; the row layout itself follows each item's view type.
     */
    public boolean listMode = true;
    /**
     * Counts grid ad binds upward from 2; loadGridAd compares it with the activity's sectionCount.
     */
    public int adCounter = 2;

    /**
     * Holder for grid ad slots (view type 3) that looks up the ad views inside the inflated ad
     * layout; hideOnError starts false.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public Button callToAction;
        public NativeAdLayout adContainer;
        public MediaView adMedia;
        public boolean hideOnError;
        public TextView adTitle, sponsoredLabel, socialContext, bodyText;
        public LinearLayout adChoicesContainer;

        public AdViewHolder(View view) {
        super(view);
        adContainer = view.findViewById(R.id.fb_native_ad_container);
        adTitle = view.findViewById(R.id.native_ad_title);
        adMedia = view.findViewById(R.id.native_ad_media);
        socialContext = view.findViewById(R.id.native_ad_social_context);
        bodyText = view.findViewById(R.id.native_ad_body);
        callToAction = view.findViewById(R.id.native_ad_call_to_action);
        adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        sponsoredLabel = view.findViewById(R.id.sponsored_label);
        RelativeLayout rl_customAdFB = view.findViewById(R.id.rl_custom_ad_fb);
        ImageView img_customAd = view.findViewById(R.id.img_ad_custom_fb);

             }
    }


    /**
     * Same view lookups as AdViewHolder, used for list ad slots (view type 2), so loadAdHolder and
     * bindOutlineAd have their own holder type.
     */
    public static class OutlineAdViewHolder extends RecyclerView.ViewHolder {
        public Button callToAction;
        public NativeAdLayout adContainer;
        public MediaView adMedia;
        public boolean hideOnError;
        public TextView adTitle, sponsoredLabel, socialContext, bodyText;
        public LinearLayout adChoicesContainer;

        public OutlineAdViewHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.fb_native_ad_container);
        adTitle = itemView.findViewById(R.id.native_ad_title);
        adMedia = itemView.findViewById(R.id.native_ad_media);
        socialContext = itemView.findViewById(R.id.native_ad_social_context);
        bodyText = itemView.findViewById(R.id.native_ad_body);
        callToAction = itemView.findViewById(R.id.native_ad_call_to_action);
        adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
        sponsoredLabel = itemView.findViewById(R.id.sponsored_label);
        RelativeLayout rl_customAdFB = itemView.findViewById(R.id.rl_custom_ad_fb);
        ImageView img_customAd = itemView.findViewById(R.id.img_ad_custom_fb);

        }


        }

    /**
     * Non-static so its click handler can reach the adapter's activity; checkbox taps go there
     * with the row's adapter position at the time of the tap.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout container;
        public ImageView thumb;
        public TextView nameText;
        public TextView durationText;
        public ImageView moreButton;
        public CheckBox checkBox;

        public VideoViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_row_videoList_name);
            thumb = view.findViewById(R.id.img_row_videoList_thumb);
            container = view.findViewById(R.id.cv_row_videoList);
            moreButton = view.findViewById(R.id.img_row_more_videoList);
            durationText = view.findViewById(R.id.tv_row_videoList_duration);
            checkBox = view.findViewById(R.id.ckb_row_videoList);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                activity.onItemCheckChanged(view, getAdapterPosition());
            } catch (Exception e2) {
                e2.printStackTrace();
                showError();
            }
        }
    }

    /**
     * context2 must be the HDMXPlayerPrivateList activity and its application a YourApplication,
     * or the casts throw ClassCastException. The list is kept by reference, so the caller's later
     * changes to it show up here.
     */
    public VideoAdapter(ArrayList<VideoItem> arrayList, Context context2, boolean listMode) {
        videoList = arrayList;
        context = context2;
        activity = (HDMXPlayerPrivateList) context2;
        this.listMode = listMode;
        app = (YourApplication) context2.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Ad slots are entries in videoList like videos, so they count toward getItemCount and
        // take up positions.
        return videoList.get(i).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder c0Var, int i) {
        // These values match the cases in onCreateViewHolder(): 1 and 4 bind videos, 2 binds the list ad and 3
        // binds the grid ad. Any other value is ignored.
        int l = c0Var.getItemViewType();
        if (l != 1) {
            if (l != 2) {
                if (l != 3) {
                    if (l == 4) {
                        bindVideoHolder(i, c0Var);
                        return;
                    }
                    return;
                } else if (!NetworkChecker.isConnected(context) || app == null || app.getAdData() == null) {
                    return;
                } else {
                    loadGridAd(c0Var);
                    return;
                }
            } else if (!NetworkChecker.isConnected(context) || app == null || app.getAdData() == null) {
                return;
            } else {
                loadAdHolder(c0Var);
                return;
            }
        } else {
            bindVideoHolder(i, c0Var);
        }
    }

    public final void bindVideoHolder(int i, RecyclerView.ViewHolder c0Var) {
        try {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) c0Var;
            // The first character of the file name is dropped and the text stops at the next dot,
            // if any, so ".clip.mp4" is shown as "clip".
            String name = new File(videoList.get(i).getPath()).getName();
            String substring = name.substring(1);
            videoViewHolder.nameText.setText(substring.contains(".") ? substring.substring(0, substring.indexOf(".")) : substring);
            // Glide loads the thumbnail straight from the file path.
            Glide.with(context).load(videoList.get(i).getPath()).into(videoViewHolder.thumb);
            // The duration is read as milliseconds and shown as minutes:seconds without hours.
            // "125000" gives 2 minutes and 125 - 120 = 5 seconds, "02:05", and 3723000 gives
            // "62:03". A non-numeric value throws NumberFormatException, which skips the listener
            // and checkbox updates below and shows the error toast.
            String j = videoList.get(i).getDuration();
            if (j != null) {
                long parseInt = (long) Integer.parseInt(j);
                videoViewHolder.durationText.setText(String.format(Locale.getDefault(), "%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(parseInt)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(parseInt) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(parseInt)))}));
            } else {
                videoViewHolder.durationText.setText("00:00");
            }
            // Listeners are recreated on every bind and call getAdapterPosition() when clicked, not when bound.
            videoViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(view, videoViewHolder.getAdapterPosition());
                    }
                }
            });
            // Returning true consumes the long click, so no ordinary click follows it.
            videoViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    clickListener.onItemLongClick(view, videoViewHolder.getAdapterPosition());
                    return true;
                }
            });
            videoViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(view, videoViewHolder.getAdapterPosition());
                    }
                }
            });
            // In action mode every rebind shows the checkbox as the row's selection and hides the
            // more button.
            if (activity.actionModeActive) {
                videoViewHolder.checkBox.setVisibility(View.VISIBLE);
                videoViewHolder.checkBox.setChecked(activity.selectedVideos.contains(videoList.get(i)));
                videoViewHolder.moreButton.setVisibility(View.GONE);
                return;
            }
            // Outside action mode the checkbox is hidden and the more button shown, undoing an
            // earlier action-mode bind of a recycled holder.
            videoViewHolder.checkBox.setVisibility(View.GONE);
            videoViewHolder.moreButton.setVisibility(View.VISIBLE);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showError();
        }
    }

    public final void loadAdHolder(RecyclerView.ViewHolder c0Var) {
        // The list ad is requested only once; the activity flag is cleared on first use.
        if (HDMXPlayerPrivateList.listAdPending) {
            HDMXPlayerPrivateList.listAdPending = false;
            // The cast relies on view type 2, which onCreateViewHolder builds as
            // OutlineAdViewHolder.
            final OutlineAdViewHolder outlineAdViewHolder = (OutlineAdViewHolder) c0Var;
            final NativeAd nativeAd = new NativeAd(context, AdConfig.nativeAdId);
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Binding waits for the media download, the last step after onAdLoaded has
                    // called downloadMedia.
                    bindOutlineAd(outlineAdViewHolder, nativeAd);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load hides the slot only while hideOnError is set.
                    if (outlineAdViewHolder.hideOnError) {
                        outlineAdViewHolder.adContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The identity check lets only this request's ad start the media download.
                    if (nativeAd == ad) {
                        nativeAd.downloadMedia();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // After an impression is logged, later errors no longer hide the slot.
                    outlineAdViewHolder.hideOnError = false;
                }
            }).build());
        }
    }

    public final void loadGridAd(RecyclerView.ViewHolder c0Var) {
        // The counter rises on every grid bind, even after requests have stopped. Example: with
        // sectionCount 5, three grid binds take the counter from 2 to 3, 4 and 5. The bind that
        // reaches 5 still makes its request before the flag is cleared, so three ads are
        // requested.
        this.adCounter++;
        if (HDMXPlayerPrivateList.gridAdsPending) {
            // Stop requesting grid ads once the counter reaches the activity's count.
            if (this.adCounter == HDMXPlayerPrivateList.sectionCount) {
                HDMXPlayerPrivateList.gridAdsPending = false;
                HDMXPlayerPrivateList.sectionCount = 0;
            }
            // Each request keeps its own holder and ad, so its callbacks fill the slot it was made
            // for.
            final AdViewHolder adHolder = (AdViewHolder) c0Var;
            final NativeAd nativeAd = new NativeAd(this.context, AdConfig.nativeAdId);
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    bindAd(adHolder, nativeAd);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (adHolder.hideOnError) {
                        adHolder.adContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeAd == ad) {
                        nativeAd.downloadMedia();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    adHolder.hideOnError = false;
                }
            }).build());
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        switch (i) {
            case 1:
                return new VideoViewHolder(from.inflate(R.layout.hdmxplayerrow_videolist, viewGroup, false));
            // Both ad types put the inner ad layout inside the outline layout's ad_container;
            // types 2 and 3 build the same views and differ only in holder class.
            case 2:
                View inflate = from.inflate(R.layout.hdmxplayeritem_fooknative_ad_outline, viewGroup, false);
                ((ViewGroup) inflate.findViewById(R.id.ad_container)).addView((RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hdmxplayeritem_fooknative_ad, viewGroup, false));
                return new OutlineAdViewHolder(inflate);
            case 3:
                View inflate2 = LayoutInflater.from(context).inflate(R.layout.hdmxplayeritem_fooknative_ad_outline, viewGroup, false);
                ((ViewGroup) inflate2.findViewById(R.id.ad_container)).addView((RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hdmxplayeritem_fooknative_ad, viewGroup, false));
                return new AdViewHolder(inflate2);
            case 4:
                return new VideoViewHolder(from.inflate(R.layout.hdmxplayeritem_layout_grid, viewGroup, false));
            // Unknown types return null, so item view types must be 1 to 4.
            default:
                return null;
        }
    }

    public void showError() {
        ToastHelper.showError(context, "Some error occurs");
    }

    public boolean toggleListMode() {
        listMode = !listMode;
        return listMode;
    }

    /**
     * Removes each given item from videoList by equals; only the list changes, because no notify
     * method is called here, and any exception is logged and shown as a toast.
     */
    public void removeItems(ArrayList<VideoItem> arrayList) {
        try {
            Iterator<VideoItem> it = arrayList.iterator();
            while (it.hasNext()) {
                videoList.remove((VideoItem) it.next());
            }
        } catch (Exception e){
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Fills a grid ad holder from a loaded ad and registers it for interaction; called from the
     * request's onMediaDownloaded.
     */
    public final void bindAd(AdViewHolder adViewHolder, NativeAd nativeAd2) {
        // Detaches the ad from any view it was registered on before it is registered on this
        // holder.
        nativeAd2.unregisterView();

        // The ad layout shown in the holder, so clicks and impressions on it are tracked.
        RelativeLayout rl_customAd = (RelativeLayout) adViewHolder.adContainer.getParent();

        AdOptionsView adOptionsView = new AdOptionsView(adViewHolder.adContainer.getContext(), nativeAd2, adViewHolder.adContainer);
        // Clearing first keeps a single options view in the container when a holder is bound
        // again.
        adViewHolder.adChoicesContainer.removeAllViews();

        adViewHolder.adChoicesContainer.addView(adOptionsView, 0);

        adViewHolder.adTitle.setText(nativeAd2.getAdvertiserName());
        adViewHolder.bodyText.setText(nativeAd2.getAdBodyText());
        adViewHolder.socialContext.setText(nativeAd2.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        adViewHolder.callToAction.setVisibility(nativeAd2.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        adViewHolder.callToAction.setText(nativeAd2.getAdCallToAction());
        adViewHolder.sponsoredLabel.setText(nativeAd2.getSponsoredTranslation());
        // Only the title and the button are passed as clickable views, along with the media view.
        List<View> linkViews = new ArrayList<>();

          linkViews.add(adViewHolder.adTitle);
          linkViews.add(adViewHolder.callToAction);

        nativeAd2.registerViewForInteraction(rl_customAd, adViewHolder.adMedia, linkViews);
        // The container is shown only after every field is set and the views are registered.
        adViewHolder.adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as bindAd, for the list ad holder; called from loadAdHolder's onMediaDownloaded.
     */
    public final void bindOutlineAd(OutlineAdViewHolder itemHolder, NativeAd nativeAd2) {
        nativeAd2.unregisterView();

        RelativeLayout rl_customAd = (RelativeLayout) itemHolder.adContainer.getParent();

        AdOptionsView adOptionsView = new AdOptionsView(itemHolder.adContainer.getContext(), nativeAd2, itemHolder.adContainer);
        itemHolder.adChoicesContainer.removeAllViews();

        itemHolder.adChoicesContainer.addView(adOptionsView, 0);

        itemHolder.adTitle.setText(nativeAd2.getAdvertiserName());
        itemHolder.bodyText.setText(nativeAd2.getAdBodyText());
        itemHolder.socialContext.setText(nativeAd2.getAdSocialContext());
        itemHolder.callToAction.setVisibility(nativeAd2.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        itemHolder.callToAction.setText(nativeAd2.getAdCallToAction());
        itemHolder.sponsoredLabel.setText(nativeAd2.getSponsoredTranslation());
        List<View> linkViews = new ArrayList<>();

          linkViews.add(itemHolder.adTitle);
          linkViews.add(itemHolder.callToAction);

        nativeAd2.registerViewForInteraction(rl_customAd, itemHolder.adMedia, linkViews);
        itemHolder.adContainer.setVisibility(View.VISIBLE);
    }

}
