package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.View;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.util.ParsableByteArray;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    static final String MAPPER = "com.google.android.gms.ads.internal.mediation.client.INativeAppInstallAdMapper";

    // The 6 packets (3 headers, 3 audio) of a 0.05 s 440 Hz mono tone at 44.1 kHz, made with
    // `sox -n -r 44100 -c 1 -b 16 t.wav synth 0.05 sine 440` and `oggenc -q -1`, each kept as a 2-byte big-endian length and its bytes.
    static List<byte[]> packets() throws IOException {
        DataInputStream in = new DataInputStream(LibraryPiecesTest.class.getResourceAsStream("/vorbis_packets.bin"));
        List<byte[]> list = new ArrayList<>();
        while (in.available() > 0) { byte[] b = new byte[in.readUnsignedShort()]; in.readFully(b); list.add(b); }
        return list;
    }

    static ParsableByteArray packet(byte[] b) {
        return new ParsableByteArray(Arrays.copyOf(b, b.length + 4), b.length);
    }

    static VorbisReader readHeaders(List<byte[]> p, e20.b holder) throws Exception {
        VorbisReader reader = new VorbisReader();
        for (int i = 0; i < 3; i++) assertTrue(reader.h(packet(p.get(i)), 0, holder));
        return reader;
    }

    @Test
    public void vorbisHeadersGiveFormatThenPacketsTheirSampleCount() throws Exception {
        List<byte[]> p = packets();
        e20.b holder = new e20.b();
        VorbisReader reader = readHeaders(p, holder);
        assertFalse(reader.h(packet(p.get(3)), 0, holder));
        Format f = holder.a;
        assertEquals("audio/vorbis", f.sampleMimeType);
        assertEquals(1, f.channelCount);
        assertEquals(44100, f.sampleRate);
        assertArrayEquals(p.get(0), f.initializationData.get(0));
        assertArrayEquals(p.get(2), f.initializationData.get(1));
        assertEquals(-1, reader.e(packet(p.get(1))));
        // Block sizes 512 and 4096: a short block, then two long ones.
        long[] counts = {0, (512 + 4096) / 4, 4096 / 2};
        for (int i = 0; i < 3; i++) {
            ParsableByteArray a = packet(p.get(3 + i));
            assertEquals(counts[i], reader.e(a));
            a.setPosition(a.limit() - 4);
            assertEquals(counts[i], a.readLittleEndianUnsignedInt());
        }
    }

    @Test
    public void vorbisSeekAndResetRestartTheCount() throws Exception {
        List<byte[]> p = packets();
        e20.b holder = new e20.b();
        VorbisReader reader = readHeaders(p, holder);
        reader.d(1000);
        assertEquals((512 + 512) / 4, reader.e(packet(p.get(3))));
        reader.d(0);
        assertEquals(0, reader.e(packet(p.get(4))));
        reader.j(false);
        assertFalse(reader.h(packet(p.get(3)), 0, holder));
        assertEquals(0, reader.e(packet(p.get(5))));
        reader.j(true);
        holder.a = null;
        for (int i = 0; i < 3; i++) assertTrue(reader.h(packet(p.get(i)), 0, holder));
        assertEquals(44100, holder.a.sampleRate);
    }

    @Test
    public void nonVorbisPacketIsRefused() {
        byte[] other = "\u0001OpusHead and more bytes than a header".getBytes();
        assertFalse(VorbisReader.probeIdHeader(new ParsableByteArray(other)));
        assertThrows(ParserException.class, () -> new VorbisReader().h(packet(other), 0, new e20.b()));
    }

    @Test
    public void treeIteratorYieldsNonEmptyLeavesLeftToRight() {
        vx3 a = new vx3("a"), c = new vx3("c");
        TreeIterator it = new TreeIterator(new f14(new f14(a, new vx3("")), c));
        assertSame(a, it.next());
        assertSame(c, it.next());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        assertThrows(UnsupportedOperationException.class, it::remove);
    }

    @Test
    public void starRatingBarIsStarWidthTimesStars() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        StarRatingBar bar = new StarRatingBar(ctx, null);
        bar.setNumStars(3);
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(3 * ctx.getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_star_big), bar.getMeasuredWidth());
    }

    static class Mapper extends NativeAppInstallAdMapperStub {
        final List<IBinder> views = new ArrayList<>();
        public String b() { return "headline"; }
        public List h() { return null; }
        public String g() { return null; }
        public ct0 r() { return null; }
        public String c() { return null; }
        public double s() { return 4.5; }
        public String x() { return null; }
        public String q() { return null; }
        public void n() {}
        public void D(yn0 v) {}
        public void a0(yn0 v) {}
        public boolean G() { return true; }
        public boolean T() { return false; }
        public Bundle getExtras() { Bundle b = new Bundle(); b.putString("k", "v"); return b; }
        public void J(yn0 v) {}
        public vp4 getVideoController() { return null; }
        public yn0 O() { return null; }
        public vs0 d() { return null; }
        public yn0 L() { return null; }
        public yn0 f() { return null; }
        public void H(yn0 a, yn0 b, yn0 c) { views.addAll(Arrays.asList(a.asBinder(), b.asBinder(), c.asBinder())); }
    }

    static Parcel call(Mapper m, int code, IBinder... args) throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInterfaceToken(MAPPER);
        for (IBinder b : args) data.writeStrongBinder(b);
        assertTrue(m.transact(code, data, reply, 0));
        reply.readException();
        return reply;
    }

    @Test
    public void adMapperBinderCallsTheMapper() throws Exception {
        Mapper m = new Mapper();
        assertEquals("headline", call(m, 2).readString());
        assertEquals(4.5, call(m, 7).readDouble(), 0);
        assertEquals(1, call(m, 13).readInt());
        assertEquals("v", call(m, 15).readTypedObject(Bundle.CREATOR).getString("k"));
        List<IBinder> views = Arrays.asList(new Binder(), new Binder(), new Binder());
        call(m, 22, views.toArray(new IBinder[0]));
        assertEquals(views, m.views);
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(MAPPER);
        assertFalse(m.transact(23, data, Parcel.obtain(), 0));
    }

    @Test
    public void setFactoryGivesTheModuleSetAndRefusesNull() {
        Set<j32<nd0>> set = new HashSet<>();
        assertSame(set, SetFactory.create(() -> set).get());
        assertThrows(NullPointerException.class, () -> new SetFactory(() -> null).get());
    }

    @Test
    public void valueApplierAndBooleanSetterPassOnWhatTheyHold() {
        nw0 value = new nw0() {};
        List<Object> got = new ArrayList<>();
        g01 target = (k, v) -> got.addAll(Arrays.asList(k, v));
        assertSame(target, new ValueApplier("key", value).a(target));
        new BooleanSetter(true).a((k12) got::add);
        assertEquals(Arrays.asList("key", value, true), got);
    }

    @Test
    public void layoutIdAndMenuCallbackTakeAppcompatMenus() {
        assertEquals(2131820544, LayoutIds.layoutId);
        MenuBuilder menu = new MenuBuilder(RuntimeEnvironment.getApplication());
        List<Object> got = new ArrayList<>();
        MenuCallback cb = (MenuCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MenuCallback.class}, (p, m, a) -> got.add(a[a.length - 1]));
        assertTrue(cb.onCreateMenu(menu, (MenuItemImpl) menu.add("Play")));
        assertTrue(cb.onMenuItemClicked((SubMenuBuilder) menu.addSubMenu("More")));
        assertEquals(Arrays.asList(menu.getItem(0), menu.getItem(1).getSubMenu()), got);
    }
}
