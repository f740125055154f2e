/*
 * Checks shared classes under Robolectric: that a VideoItem list survives both a Parcel and the
 * JSON form AppPreferences stores, that PlaybackHistoryStore keeps one entry per path, that
 * VideoLoader lists media-store videos but not those in a dot folder, and that SdCardChecker
 * accepts only a mounted removable volume's root tree.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.provider.DocumentsContract;
import com.velratra.player.hdplayer.playit.TestDevice;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Joins all seven fields with "|", so one string comparison covers every field; a null path or
     * name prints as "null".
     */
    static String text(VideoItem v) {
        return v.getId() + "|" + v.getPath() + "|" + v.getName() + "|" + v.getPosition() + "|" + v.getPercent() + "|" + v.getDuration() + "|" + v.getViewType();
    }

    @Test
    public void videoListKeepsEveryFieldThroughParcelAndPreferences() {
        ArrayList<VideoItem> list = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            VideoItem v = new VideoItem();
            v.setId(i);
            v.setPath("/x/.clip" + i + ".mp4");
            // The first item has a null name: org.json's put with null drops the key, and
            // readList's optString default gives null back.
            v.setName(i == 1 ? null : ".clip2.mp4");
            v.setPosition(5000L * i);
            v.setPercent(40 + i);
            v.setDuration(3000);
            v.setViewType(i);
            list.add(v);
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(list);
        // Rewinds the parcel; without this, reading would start after the written data.
        parcel.setDataPosition(0);
        ArrayList<VideoItem> parcelled = parcel.createTypedArrayList(VideoItem.CREATOR);
        new AppPreferences(context).setLockedVideos(list);
        // A second AppPreferences instance reads the stored JSON text rather than the list just
        // passed in.
        ArrayList<VideoItem> stored = new AppPreferences(context).getLockedVideos();
        for (int i = 0; i < 2; i++) {
            assertEquals(text(list.get(i)), text(parcelled.get(i)));
            assertEquals(text(list.get(i)), text(stored.get(i)));
        }
        assertEquals("1|/x/.clip1.mp4|null|5000|41|3000|1", text(stored.get(0)));
    }

    @Test
    public void historyKeepsOneEntryPerPathUpdatedInPlace() {
        PlaybackHistoryStore history = new PlaybackHistoryStore(context);
        history.saveItem("/v/a.mp4", 1000, 10);
        history.saveItem("/v/b.mp4", 2000, 20);
        // Saving a.mp4 again updates its entry, so the history keeps 2 entries and item 1 now
        // holds 1500 ms and 50 percent.
        history.saveItem("/v/a.mp4", 1500, 50);
        assertEquals(2, history.getHistory().size());
        assertEquals("1|/v/a.mp4|null|1500|50|0|0", text(history.getItem(1)));
        VideoItem update = history.getItem(2);
        update.setPosition(2500);
        history.addHistory(update);
        // A fresh store sees the update, so addHistory wrote it to storage.
        assertEquals(2500, new PlaybackHistoryStore(context).getHistory().get(1).getPosition());
        // A blank VideoItem with no path adds no entry.
        history.addHistory(new VideoItem());
        assertEquals(2, history.getHistory().size());
    }

    @Test
    public void loaderReadsTheMediaStoreAndNothingWithoutOne() {
        ArrayList<MediaFile> none = new ArrayList<>();
        // Before TestDevice.setUp there is no media store, so load leaves the list empty.
        new VideoLoader().load(context, none);
        assertTrue(none.isEmpty());
        TestDevice.setUp();
        File file = TestDevice.video("Movies/Trip", "clip.mp4");
        // This file sits in a dot folder and is expected to stay out of the list.
        TestDevice.video("Movies/.hidden", "secret.mp4");
        ArrayList<MediaFile> videos = new ArrayList<>();
        new VideoLoader().load(context, videos);
        assertEquals(1, videos.size());
        MediaFile video = videos.get(0);
        assertEquals("1|" + file.getPath() + "|clip.mp4|Trip",
                video.getId() + "|" + video.getPath() + "|" + video.getName() + "|" + video.getFolderName());
    }

    @Test
    public void sdCardCheckerAcceptsOnlyARemovableVolumeRoot() {
        // Storage only counts as ready once sdCard has mounted the volume.
        assertFalse(ToastHelper.isStorageReady(context));
        File root = TestDevice.sdCard();
        assertTrue(ToastHelper.isStorageReady(context));
        SdCardChecker checker = new SdCardChecker();
        assertTrue(checker.isSdCardUri(TestDevice.grantSdCard(root)));
        // The primary root, a folder inside the card, and another authority each fail a rule of
        // isSdCardUri.
        assertFalse(checker.isSdCardUri(DocumentsContract.buildTreeDocumentUri(TestDevice.DOCUMENTS, "primary:")));
        assertFalse(checker.isSdCardUri(DocumentsContract.buildTreeDocumentUri(TestDevice.DOCUMENTS, root.getName() + ":Movies")));
        assertFalse(checker.isSdCardUri(Uri.parse("content://media/external/video/media")));
    }
}
