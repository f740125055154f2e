/*
 * Passes the stored flag to L0 on the argument, cast to k12.
 */
package unnamed;

public final class BooleanSetter implements p12 {

    @Override
    public final void a(Object obj) {
        ((k12) obj).L0(flag);
    }


    public BooleanSetter(boolean flag){
        this.flag= flag;
    }
    public final boolean flag;
}
