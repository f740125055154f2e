/*
 * Shows search matches as one text row each and hands taps to the listener given through
 * setItemListener. The list passed in is kept by reference, so its owner changes it and calls a
 * notify method to redraw. Only the row's container view carries the click, and the position is
 * read when the tap happens.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velratra.player.hdplayer.playit.R;

import java.util.ArrayList;

/**
 * Rows of the main screen's search: the video name. A tap reports the row container.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultViewHolder> {
    /**
     * Not copied; getItemCount and onBindViewHolder read this same list.
     */
    public ArrayList<MediaFile> results;
    public ItemClickListener itemListener;

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public ResultViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_row_search_name);
            // setItemListener must have been called before the first tap, since the listener is
            // read at click time.
            view.findViewById(R.id.cv_row_videoList).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current place even after inserts or
                    // removals, and RecyclerView.NO_POSITION (-1) while a layout is pending.
                    itemListener.onItemClick(view, getAdapterPosition());
                }
            });
        }
    }

    public SearchResultsAdapter(ArrayList<MediaFile> list, Context context) {
        results = list;
    }

    public void setItemListener(ItemClickListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hdmxplayerrow_search, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        holder.nameText.setText(results.get(position).getName());
    }
}
