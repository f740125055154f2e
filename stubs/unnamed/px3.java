// Stand-in for px3, the outside node type that TreeIterator walks: a branch (f14) or a leaf (vx3).
package unnamed;

public abstract class px3 {
}
