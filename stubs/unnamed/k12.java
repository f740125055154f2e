// Stand-in for k12, the outside target whose L0 BooleanSetter passes its flag to.
package unnamed;

public interface k12 {
    void L0(boolean flag);
}
