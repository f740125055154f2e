package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings and saved state, one key per value, in one preferences file.
 */
public class AppPreferences {
    public SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The hidden (private) videos, a new list on each call.
     */
    public ArrayList<VideoItem> getLockedVideos() {
        return readList("locked_videos");
    }

    public void setLockedVideos(ArrayList<VideoItem> videos) {
        writeList("locked_videos", videos);
    }

    /**
     * The player's playlist.
     */
    public ArrayList<VideoItem> getVideoList() {
        return readList("video_list");
    }

    public void saveVideoList(ArrayList<VideoItem> videos) {
        writeList("video_list", videos);
    }

    public int getSavedIndex() {
        return preferences.getInt("saved_index", 0);
    }

    public void setSavedIndex(int index) {
        preferences.edit().putInt("saved_index", index).apply();
    }

    /**
     * The position in ms the player reached in the playlist's current video.
     */
    public long getSavedPosition() {
        return preferences.getLong("saved_position", 0);
    }

    public void setSavedPosition(long position) {
        preferences.edit().putLong("saved_position", position).apply();
    }

    /**
     * The last played video, "" before any.
     */
    public String getLastPlayedPath() {
        return preferences.getString("last_played_path", "");
    }

    public void setLastPlayedPath(String path) {
        preferences.edit().putString("last_played_path", path).apply();
    }

    /**
     * The last played video's position, as formatted text.
     */
    public String getLastPosition() {
        return preferences.getString("last_position", "");
    }

    public void setLastPosition(String position) {
        preferences.edit().putString("last_position", position).apply();
    }

    /**
     * The last played video's duration, as formatted text.
     */
    public String getLastDuration() {
        return preferences.getString("last_duration", "");
    }

    public void setLastDuration(String duration) {
        preferences.edit().putString("last_duration", duration).apply();
    }

    /**
     * The granted document tree of the SD card, as text.
     */
    public String getSdCardUri() {
        return preferences.getString("sd_card_uri", "");
    }

    public void setSdCardUri(String uri) {
        preferences.edit().putString("sd_card_uri", uri).apply();
    }

    /**
     * 0 for a list, 1 for a grid.
     */
    public int getViewMode() {
        return preferences.getInt("view_mode", 0);
    }

    public void setViewMode(int mode) {
        preferences.edit().putInt("view_mode", mode).apply();
    }

    /**
     * The private folder's PIN, "null" when none is set.
     */
    public String getPin() {
        return preferences.getString("pin", "null");
    }

    public void setPin(String pin) {
        preferences.edit().putString("pin", pin).apply();
    }

    /**
     * A PIN entered once and waiting for its confirmation, "null" when none.
     */
    public String getTempPin() {
        return preferences.getString("temp_pin", "null");
    }

    public void setTempPin(String pin) {
        preferences.edit().putString("temp_pin", pin).apply();
    }

    /**
     * What the player does with a partly watched video: "start", "resume" or "Ask".
     */
    public String getResumeMode() {
        return preferences.getString("resume_mode", "Ask");
    }

    public void setResumeMode(String mode) {
        preferences.edit().putString("resume_mode", mode).apply();
    }

    /**
     * The player's orientation: "automatic", "landscape" or "portrait".
     */
    public String getOrientationSetting() {
        return preferences.getString("orientation", "automatic");
    }

    public void setOrientationSetting(String orientation) {
        preferences.edit().putString("orientation", orientation).apply();
    }

    /**
     * Whether the player stays open when it moves on to the next video.
     */
    public boolean shouldKeepOpen() {
        return preferences.getBoolean("keep_open", false);
    }

    public void setKeepOpen(boolean keepOpen) {
        preferences.edit().putBoolean("keep_open", keepOpen).apply();
    }

    public boolean hasBrightnessValue() {
        return preferences.contains("brightness");
    }

    /**
     * The player's gesture brightness, as "delta//base".
     */
    public String getBrightnessValue() {
        return preferences.getString("brightness", "");
    }

    public void setBrightnessValue(String value) {
        preferences.edit().putString("brightness", value).apply();
    }

    /**
     * Set while the floating player is on screen.
     */
    public void setFloatingPlayerActive(boolean active) {
        preferences.edit().putBoolean("floating_player_active", active).apply();
    }

    private ArrayList<VideoItem> readList(String key) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                VideoItem item = new VideoItem();
                item.setId(json.getInt("id"));
                item.setPath(json.optString("path", null));
                item.setName(json.optString("name", null));
                item.setPosition(json.getLong("position"));
                item.setPercent(json.getInt("percent"));
                item.setDuration(json.getLong("duration"));
                item.setViewType(json.getInt("viewType"));
                videos.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videos;
    }

    private void writeList(String key, ArrayList<VideoItem> videos) {
        JSONArray array = new JSONArray();
        try {
            for (VideoItem item : videos) {
                array.put(new JSONObject().put("id", item.getId()).put("path", item.getPath()).put("name", item.getName())
                        .put("position", item.getPosition()).put("percent", item.getPercent())
                        .put("duration", item.duration).put("viewType", item.getViewType()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        preferences.edit().putString(key, array.toString()).apply();
    }
}
