// Stand-in for rj3, the outside function interface that ValueApplier implements.
package unnamed;

public interface rj3 {
    Object a(Object obj);
}
