/*
 * Shows folders in a RecyclerView, binding names and counts from two lists shared with the main
 * activity. Row taps, long presses, more-button taps and checkbox taps go to the item listener
 * with the adapter position. During the activity's action mode, binding shows a cleared checkbox
 * and hides the more button.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velratra.player.hdplayer.playit.R;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerMainActivity;

import java.util.ArrayList;

/**
 * Folder rows of the main screen: name and video count. In the activity's action mode each row
 * shows an unchecked checkbox instead of the more button.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    /**
     * Parallel lists: index i of folderCounts is the count of the folder at index i of
     * folderNames.
     */
    public ArrayList<String> folderNames, folderCounts;
    public HDMXPlayerMainActivity activity;
    public RecyclerHelper.ItemListener itemListener;

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View container;
        public TextView nameText, countText;
        public ImageView moreButton;
        public CheckBox checkBox;

        public FolderViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.cv_roe_main);
            nameText = view.findViewById(R.id.tv_row_main_name);
            countText = view.findViewById(R.id.tv_row_main_count);
            moreButton = view.findViewById(R.id.img_row_more);
            checkBox = view.findViewById(R.id.ckb_row_main);
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on the checkbox are reported as check changes. Taps on the card and the more
            // button both go to onItemClick, with the tapped view telling them apart.
            if (view == checkBox) {
                itemListener.onFolderCheckChanged(view, getAdapterPosition());
            } else {
                itemListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click is delivered after it.
            itemListener.onItemLongClick(view, getAdapterPosition());
            return true;
        }
    }

    /**
     * The lists are the activity's own, so a reload there is seen here after a notify.
     */
    public FolderAdapter(ArrayList<String> names, ArrayList<String> counts, Context context) {
        folderNames = names;
        folderCounts = counts;
        // The context is cast to the main activity, so any other context fails here with a
        // ClassCastException.
        activity = (HDMXPlayerMainActivity) context;
    }

    public void setItemListener(RecyclerHelper.ItemListener listener) {
        itemListener = listener;
    }

    /**
     * Drops the rows equal to the given entries.
     */
    public void updateList(ArrayList<String> list) {
        // Removes every name equal to an entry, duplicates included. It sends no notify, so the
        // caller must refresh the view.
        folderNames.removeAll(list);
    }

    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hdmxplayerrow_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        holder.nameText.setText(folderNames.get(position));
        // The count text is formatted into the main_videos string resource.
        holder.countText.setText(activity.getString(R.string.main_videos, folderCounts.get(position)));
        // Holders are recycled, so the check state is reset on every bind.
        holder.checkBox.setChecked(false);
        // actionMode is read at bind time, so the rows must be rebound for a change in mode to
        // show.
        holder.checkBox.setVisibility(activity.actionMode ? View.VISIBLE : View.GONE);
        holder.moreButton.setVisibility(activity.actionMode ? View.GONE : View.VISIBLE);
    }
}
