// Stand-in for e20, the outside Ogg stream-reader base that VorbisReader extends (ExoPlayer 2.19.1 keeps its
// own one package-private): the header hook h, the per-packet hook e, the seek hook d, the reset hook j, and
// the holder b of the format read from the headers. The base keeps no state of its own for these calls.
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;
import java.io.IOException;

public abstract class e20 {

    public static class b {
        public Format a;
    }

    public abstract boolean h(ParsableByteArray packet, long position, b holder) throws IOException, InterruptedException;

    public abstract long e(ParsableByteArray packet);

    public void d(long position) {
    }

    public void j(boolean resetState) {
    }
}
