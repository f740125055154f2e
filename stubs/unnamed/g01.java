// Stand-in for g01, the outside target that ValueApplier hands a key and value to.
package unnamed;

public interface g01 {
    void r(String key, nw0 value);
}
