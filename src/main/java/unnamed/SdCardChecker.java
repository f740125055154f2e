package unnamed;

import android.net.Uri;
import java.util.List;

public class SdCardChecker {
    /**
     * True for the document tree of a whole removable volume, e.g.
     * content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A. The primary volume, a
     * folder inside a volume, or another provider give false.
     */
    public boolean isSdCardUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return "com.android.externalstorage.documents".equals(uri.getAuthority()) && segments.size() == 2
                && segments.get(0).equals("tree") && segments.get(1).endsWith(":")
                && !segments.get(1).startsWith("primary:");
    }
}
