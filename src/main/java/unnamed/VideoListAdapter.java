/*
 * Feeds HDMXPlayerVideoList's video list. Each position's view type is the item's own viewType, so
 * one list can mix list rows, grid cells and empty slots; onCreateViewHolder picks the layout and
 * onBindViewHolder fills only real video holders. Selection state lives in the activity: each bind
 * reads isSelectionMode and selectedVideos, and checkbox taps go straight back to its
 * onItemChecked, while taps and long presses go to the listener set by setItemClickListener. After
 * the activity changes selection or the list, refresh or removeItems rebinds every row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velratra.player.hdplayer.playit.R;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerVideoList;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Adapter of HDMXPlayerVideoList: view types 1 (list row) and 4 (grid
 * cell) show a video; types 2 and 3 are the ad slots, which stay empty.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public HDMXPlayerVideoList activity;
    public ArrayList<VideoItem> videoList;
    public Context context;
    public ItemClickListener clickListener;
    /**
     * Only flipped and reported by toggleListMode; the layouts here follow viewType, not this
     * flag.
     */
    public boolean listMode;

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout container;
        public ImageView thumb, moreButton;
        public TextView nameText, durationText;
        public CheckBox checkBox;

        public VideoViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_row_videoList_name);
            thumb = view.findViewById(R.id.img_row_videoList_thumb);
            container = view.findViewById(R.id.cv_row_videoList);
            moreButton = view.findViewById(R.id.img_row_more_videoList);
            durationText = view.findViewById(R.id.tv_row_videoList_duration);
            checkBox = view.findViewById(R.id.ckb_row_videoList);
            // Only the checkbox is wired once here; the other listeners are set at each bind.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Checkbox taps skip clickListener and reach the activity with the row's current
            // position.
            activity.onItemChecked(view, getAdapterPosition());
        }
    }

    public VideoListAdapter(ArrayList<VideoItem> list, Context context, boolean listMode) {
        videoList = list;
        this.context = context;
        // The context must be the HDMXPlayerVideoList itself; any other context makes this cast
        // throw ClassCastException.
        activity = (HDMXPlayerVideoList) context;
        this.listMode = listMode;
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return videoList.get(position).getViewType();
    }

    /**
     * Returns the view type unchanged under a second name.
     */
    public int getSpanType(int position) {
        return getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (type == 1) {
            return new VideoViewHolder(inflater.inflate(R.layout.hdmxplayerrow_videolist, parent, false));
        } else if (type == 4) {
            return new VideoViewHolder(inflater.inflate(R.layout.hdmxplayeritem_layout_grid, parent, false));
        }
        // Types 2, 3 and any other value get a holder over an empty View, so nothing is drawn.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty slots have nothing to bind.
        if (!(holder instanceof VideoViewHolder)) {
            return;
        }
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        VideoItem item = videoList.get(position);
        videoHolder.nameText.setText(item.getName());
        Glide.with(context).load(item.getPath()).into(videoHolder.thumb);
        // Minutes are not wrapped into hours, as in VideoAdapter.
        long ms = Long.parseLong(item.getDuration());
        // Example: 3725000 ms gives toMinutes 62 and 3725 % 60 = 5 seconds, shown as "62:05".
        videoHolder.durationText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(ms), TimeUnit.MILLISECONDS.toSeconds(ms) % 60));
        // One listener serves both the container and the more button; the receiver tells them
        // apart by the view passed, and the position is read at click time.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(view, videoHolder.getAdapterPosition());
            }
        };
        videoHolder.container.setOnClickListener(click);
        videoHolder.moreButton.setOnClickListener(click);
        videoHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickListener.onItemLongClick(view, videoHolder.getAdapterPosition());
                // true consumes the long press, so no click follows it.
                return true;
            }
        });
        // Selection mode shows the checkbox and hides the more button; outside it the two swap
        // back.
        videoHolder.checkBox.setVisibility(activity.isSelectionMode ? View.VISIBLE : View.GONE);
        // contains uses equals, which VideoItem does not override, so only the same objects held
        // in selectedVideos count as checked.
        videoHolder.checkBox.setChecked(activity.selectedVideos.contains(item));
        videoHolder.moreButton.setVisibility(activity.isSelectionMode ? View.GONE : View.VISIBLE);
    }

    public void setItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Flips the mode and returns the new one: true means the list layout comes next.
     */
    public boolean toggleListMode() {
        listMode = !listMode;
        return listMode;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void removeItems(ArrayList<VideoItem> items) {
        // removeAll also matches by identity, so only these same objects leave; every row is then
        // rebound.
        videoList.removeAll(items);
        notifyDataSetChanged();
    }
}
