// Stand-in for h21, the outside ad-mapper interface: the members NativeAppInstallAdMapperStub.X7 calls.
package unnamed;

import android.os.Bundle;
import java.util.List;

public interface h21 {
    String b();
    List h();
    String g();
    ct0 r();
    String c();
    double s();
    String x();
    String q();
    void n();
    void D(yn0 view);
    void a0(yn0 view);
    boolean G();
    boolean T();
    Bundle getExtras();
    void J(yn0 view);
    vp4 getVideoController();
    yn0 O();
    vs0 d();
    yn0 L();
    yn0 f();
    void H(yn0 view, yn0 clickable, yn0 nonClickable);
}
