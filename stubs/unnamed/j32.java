// Stand-in for j32, the outside element type of the set that SetFactory provides.
package unnamed;

public interface j32<T> {
}
