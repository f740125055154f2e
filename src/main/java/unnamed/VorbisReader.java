/*
 * Parses Vorbis audio packets. h feeds the first packets through readSetup, which stores the
 * identification header, then the comment header, then builds a SetupPacket from the setup header
 * and sets the track Format. After that, e reads each audio packet's mode from its first byte and
 * looks up its block size. It then appends (previous size + current size) / 4 to the packet as
 * four little-endian bytes. hasPreviousPacket and prevBlockSize carry that state between packets,
 * and d and j reset it.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.VorbisUtil;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.ParsableByteArray;
import java.io.IOException;
import java.util.ArrayList;

public final class VorbisReader extends e20 {
    public boolean hasPreviousPacket;
    public VorbisUtil.CommentHeader commentHeader;
    public VorbisUtil.VorbisIdHeader identificationHeader;
    public int prevBlockSize;
    public VorbisReader.SetupPacket setup;

    /**
     * Writes the low 32 bits of l, least-significant byte first, into the four positions just
     * below limit(). 0x01020304 is stored as 04 03 02 01.
     */
    public static void writeUint32LE(ParsableByteArray buffer, long l) {
        // Raising the limit first makes the four new bytes part of the packet's data; the backing
        // array must already hold at least four bytes past the old limit, or the writes fail.
        buffer.setLimit(buffer.limit() + 4);
        buffer.getData()[buffer.limit() - 4] = (byte) (l & 255L);
        buffer.getData()[buffer.limit() - 3] = (byte) (l >>> 8 & 255L);
        buffer.getData()[buffer.limit() - 2] = (byte) (l >>> 16 & 255L);
        buffer.getData()[buffer.limit() - 1] = (byte) (l >>> 24 & 255L);
    }

    /**
     * 根据包的模式号选择短块或长块的 block_size
     */
    public static int getPacketBlockSize(byte firstBuffer, SetupPacket setup) {
        // Offset 1 skips the packet-type bit, and setup.modeBits is the bit count of
        // the mode number.
        int modeNumber = readBits(firstBuffer, setup.modeBits, 1);
        return !setup.modes[modeNumber].blockFlag ? setup.identification.blockSize0 : setup.identification.blockSize1;
    }

    /**
     * Shifts value right by offset and keeps the low bitCount bits. For bitCount 2 and offset 1
     * the mask is 255 >>> 6 = 3, so the byte 0b00000110 gives 3. The mask also clears the sign
     * bits that a negative byte brings in, for bitCount up to 8.
     */
    public static int readBits(byte value, int bitCount, int offset) {
        return value >> offset & 255 >>> 8 - bitCount;
    }

    /**
     * 判断是否为 id  header
     */
    public static boolean probeIdHeader(ParsableByteArray header) {
        try {
            // Quiet mode makes a header that is not of type 1 return false instead of throwing,
            // and any ParserException also yields false.
            return VorbisUtil.verifyVorbisHeaderCapturePattern(1, header, true);
        } catch (ParserException e) {
            return false;
        }
    }

    /**
     * Sets the packet state for reading from position. At position 0 no earlier packet counts, so
     * the next packet gets 0. Elsewhere the previous block size is taken as blockSize0, or 0 while
     * the identification header is unknown.
     */
    @Override
    public void d(long position) {
        super.d(position);
        boolean previous;
        if (position != 0L) {
            previous = true;
        } else {
            previous = false;
        }

        this.hasPreviousPacket = previous;
        VorbisUtil.VorbisIdHeader header = this.identificationHeader;
        int blockSize;
        if (this.identificationHeader != null) {
            blockSize = header.blockSize0;
        } else {
            blockSize = 0;
        }

        this.prevBlockSize = blockSize;
    }

    @Override
    public long e(ParsableByteArray packet) {
        long granule = 0L;
        byte[] data = packet.getData();
        // A set low bit in the first byte marks a header packet, which returns -1 and leaves the
        // state unchanged.
        if ((data[0] & 1) == 1) {
            return -1L;
        } else {
            int blockSize = getPacketBlockSize(data[0], this.setup);
            if (this.hasPreviousPacket) {
                // Example: prevBlockSize 256 and blockSize 2048 give (256 + 2048) / 4 = 576.
                granule = (long) ((this.prevBlockSize + blockSize) / 4);
            }

            // The value is appended to the packet itself, after its data.
            writeUint32LE(packet, granule);
            this.hasPreviousPacket = true;
            this.prevBlockSize = blockSize;
            return granule;
        }
    }

    @Override
    public boolean h(ParsableByteArray packet, long position, e20.b holder) throws IOException, InterruptedException {
        // Returns false only when setup was built by an earlier call; every header packet read
        // here returns true.
        if (this.setup != null) {
            return false;
        } else {
            this.setup = this.readSetup(packet);
            if (this.setup == null) {
                return true;
            } else {
                ArrayList initializationData = new ArrayList();
                // The initialisation data is identification.data followed by the full setup packet.
                initializationData.add(this.setup.identification.data);
                initializationData.add(this.setup.rawSetup);
                VorbisUtil.VorbisIdHeader header = this.setup.identification;
                // Average bitrate, channel count and sample rate come from the identification
                // header.
                holder.a = new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_VORBIS).setAverageBitrate(header.bitrateNominal).setChannelCount(header.channels).setSampleRate(header.sampleRate).setInitializationData(initializationData).build();
                return true;
            }
        }
    }

    @Override
    public void j(boolean resetState) {
        super.j(resetState);
        // A full reset also forgets the headers, so the next packets are read as headers again;
        // otherwise only the per-packet state is cleared.
        if (resetState) {
            this.setup = null;
            this.identificationHeader = null;
            this.commentHeader = null;
        }

        this.prevBlockSize = 0;
        this.hasPreviousPacket = false;
    }

    /**
     * 分解 id header comment header
     */
    public VorbisReader.SetupPacket readSetup(ParsableByteArray packet) throws IOException {
        // Each call consumes one header, in the order identification, comment, setup, and returns
        // null until the third.
        if (this.identificationHeader == null) {
            this.identificationHeader = VorbisUtil.readVorbisIdentificationHeader(packet);
            return null;
        } else if (this.commentHeader == null) {
            this.commentHeader = VorbisUtil.readVorbisCommentHeader(packet);
            return null;
        } else {
            // The copy starts at index 0, so it holds the packet's first limit() bytes regardless of
            // what readVorbisModes reads afterwards.
            byte[] setupBytes = new byte[packet.limit()];
            System.arraycopy(packet.getData(), 0, setupBytes, 0, packet.limit());
            VorbisUtil.Mode[] modes = VorbisUtil.readVorbisModes(packet, this.identificationHeader.channels);
            // modeBits is the bit count of the largest mode number: 2 modes give iLog(1) = 1, and
            // 4 modes give iLog(3) = 2.
            int modeBits = VorbisUtil.iLog(modes.length - 1);
            return new VorbisReader.SetupPacket(this.identificationHeader, this.commentHeader, setupBytes, modes, modeBits);
        }
    }

    /**
     * Holds what e needs from the headers, plus the raw setup bytes that h passes on as
     * initialization data.
     */
    public static final class SetupPacket {
        public final VorbisUtil.VorbisIdHeader identification;
        public final byte[] rawSetup;
        public final VorbisUtil.Mode[] modes;
        public final int modeBits;

        public SetupPacket(VorbisUtil.VorbisIdHeader identification, VorbisUtil.CommentHeader comment, byte[] rawSetup, VorbisUtil.Mode[] modes, int modeBits) {
            this.identification = identification;
            this.rawSetup = rawSetup;
            this.modes = modes;
            this.modeBits = modeBits;
        }
    }
}
