// Stand-in for a44, the outside provider interface that SetFactory implements.
package unnamed;

public interface a44 {
    Object get();
}
