// Stand-in for e14, the outside tag type taken (and not used) by TreeIterator's second constructor.
package unnamed;

public final class e14 {
}
