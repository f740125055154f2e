// Stand-in for nw0, the outside value type that ValueApplier hands to g01.r.
package unnamed;

public interface nw0 {
}
