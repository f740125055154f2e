/*
 * Carries one video's id, path, name, resume position, watched percent, duration and view type
 * between screens, and is Parcelable so it can travel in intents and bundles. writeToParcel and
 * createFromParcel handle the seven fields in the same order; a change to one must be mirrored in
 * the other, or later fields read shifted values.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video as the screens, the player and the history pass it around. The thumbnail is the path.
 */
public class VideoItem implements Parcelable {
    public int id;
    public String path;
    public String name;
    public long position;
    public int percent;
    public long duration;
    /**
     * Returned by VideoListAdapter.getItemViewType, so it chooses that adapter's layout for the
     * item.
     */
    public int viewType;

    /**
     * Reads in write order: int, two strings, long, int, long, int.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            VideoItem item = new VideoItem();
            item.id = in.readInt();
            item.path = in.readString();
            item.name = in.readString();
            item.position = in.readLong();
            item.percent = in.readInt();
            item.duration = in.readLong();
            item.viewType = in.readInt();
            return item;
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(path);
        out.writeString(name);
        out.writeLong(position);
        out.writeInt(percent);
        out.writeLong(duration);
        out.writeInt(viewType);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public int getId() {
        return id;
    }

    /**
     * Takes a media store id or a history id; both fit an int.
     */
    public void setId(long id) {
        // The cast keeps the low 32 bits, so a value above Integer.MAX_VALUE would wrap to a
        // negative id.
        this.id = (int) id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * The duration in milliseconds, as decimal text.
     */
    public String getDuration() {
        // e.g. 3000 becomes "3000"; VideoListAdapter parses it back with Long.parseLong.
        return String.valueOf(duration);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
