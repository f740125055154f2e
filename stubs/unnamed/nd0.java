// Stand-in for nd0, the outside type parameter of the set elements that SetFactory provides.
package unnamed;

public interface nd0 {
}
