package unnamed;

import java.io.IOException;
import java.util.ArrayList;

public final class VorbisReader extends e20 {
    public boolean hasPreviousPacket;
    public h20.b commentHeader;
    public h20.d identificationHeader;
    public int prevBlockSize;
    public VorbisReader.SetupPacket setup;

    /**
     * Writes the low 32 bits of l, least-significant byte first, into the four positions just
     * below d(). 0x01020304 is stored as 04 03 02 01.
     */
    public static void writeUint32LE(fb0 buffer, long l) {
        buffer.L(buffer.d() + 4);
        buffer.a[buffer.d() - 4] = (byte) ((int) (l & 255L));
        buffer.a[buffer.d() - 3] = (byte) ((int) (l >>> 8 & 255L));
        buffer.a[buffer.d() - 2] = (byte) ((int) (l >>> 16 & 255L));
        buffer.a[buffer.d() - 1] = (byte) ((int) (l >>> 24 & 255L));
    }

    /**
     * 根据包的模式号选择短块或长块的 block_size
     */
    public static int getPacketBlockSize(byte firstBuffer, SetupPacket setup) {
        // Offset 1 skips the packet-type bit, and setup.lastModeIndex is used as the bit count of
        // the mode number.
        int modeNumber = readBits(firstBuffer, setup.lastModeIndex, 1);
        return !setup.modes[modeNumber].a ? setup.identification.d : setup.identification.e;
    }

    /**
     * Shifts right by offset and keeps the low bitCount bits, with bitCount in 0–8. Value 0b0110
     * with bitCount 2 and offset 1 gives 3.
     */
    public static int readBits(byte value, int bitCount, int offset) {
        return value >> offset & 255 >>> 8 - bitCount;
    }

    /**
     * 判断是否为 id  header
     */
    public static boolean probeIdHeader(fb0 header) {
        try {
            return h20.k(1, header, true);
        } catch (zw e) {
            return false;
        }
    }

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
        h20.d header = this.identificationHeader;
        int blockSize;
        if (this.identificationHeader != null) {
            blockSize = header.d;
        } else {
            blockSize = 0;
        }

        this.prevBlockSize = blockSize;
    }

    @Override
    public long e(fb0 packet) {
        long granule = 0L;
        byte[] data = packet.a;
        // Bit 0 set marks a Vorbis header packet, which is reported as -1.
        if ((data[0] & 1) == 1) {
            return -1L;
        } else {
            int blockSize = getPacketBlockSize(data[0], this.setup);
            if (this.hasPreviousPacket) {
                // The count comes from the overlap of two blocks: previous 256 and current 2048
                // give (256 + 2048) / 4 = 576. The first packet after a reset gives 0.
                granule = (long) ((this.prevBlockSize + blockSize) / 4);
            }

            writeUint32LE(packet, granule);
            this.hasPreviousPacket = true;
            this.prevBlockSize = blockSize;
            return granule;
        }
    }

    @Override
    public boolean h(fb0 packet, long position, e20.b holder) throws IOException, InterruptedException {
        // Once setup is parsed, false ends header reading. Until then every packet is consumed as
        // a header.
        if (this.setup != null) {
            return false;
        } else {
            this.setup = this.readSetup(packet);
            if (this.setup == null) {
                return true;
            } else {
                ArrayList initializationData = new ArrayList();
                // The initialisation data is identification.f followed by the full setup packet.
                initializationData.add(this.setup.identification.f);
                initializationData.add(this.setup.rawSetup);
                h20.d header = this.setup.identification;
                holder.a = sw.n((String) null, "audio/vorbis", (String) null, header.c, -1, header.a, (int) header.b, initializationData, null, 0, (String) null);
                return true;
            }
        }
    }

    @Override
    public void j(boolean resetState) {
        // A full reset drops all three headers so they are parsed again. Either way the granule
        // state restarts.
        super.j(resetState);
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
    public VorbisReader.SetupPacket readSetup(fb0 packet) throws IOException {
        // Headers arrive in a fixed order: identification, comment, setup. Null is returned until
        // the third one arrives.
        if (this.identificationHeader == null) {
            this.identificationHeader = h20.i(packet);
            return null;
        } else if (this.commentHeader == null) {
            this.commentHeader = h20.h(packet);
            return null;
        } else {
            // The copy starts at index 0, so it holds the packet's first d() bytes regardless of
            // what h20.j reads afterwards.
            byte[] setupBytes = new byte[packet.d()];
            System.arraycopy(packet.a, 0, setupBytes, 0, packet.d());
            h20.c[] modes = h20.j(packet, this.identificationHeader.a);
            int modeBits = h20.a(modes.length - 1);
            return new VorbisReader.SetupPacket(this.identificationHeader, this.commentHeader, setupBytes, modes, modeBits);
        }
    }

    public static final class SetupPacket {
        public final h20.d identification;
        public final byte[] rawSetup;
        public final h20.c[] modes;
        public final int lastModeIndex;

        public SetupPacket(h20.d identification, h20.b comment, byte[] rawSetup, h20.c[] modes, int lastModeIndex) {
            this.identification = identification;
            this.rawSetup = rawSetup;
            this.modes = modes;
            this.lastModeIndex = lastModeIndex;
        }
    }
}
