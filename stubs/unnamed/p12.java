// Stand-in for p12, the outside consumer interface that BooleanSetter implements.
package unnamed;

public interface p12 {
    void a(Object obj);
}
