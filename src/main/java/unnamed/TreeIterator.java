/*
 * Yields the leaves of a tree of f14 branches and vx3 leaves, one per next call, going down
 * through N first and then through P. A stack holds the branches whose P side is still unvisited.
 * current holds the leaf that next will return, and null ends the walk.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TreeIterator implements Iterator {

    // Branch nodes whose right halves are still to be visited; null when the root is a leaf.
    public final ArrayDeque<f14> stack;
    public vx3 current;

    @Override
    public final boolean hasNext() {
        return this.current != null;
    }

    public TreeIterator(px3 root) {
        if (root instanceof f14) {
            f14 branch = (f14) root;
            this.stack = new ArrayDeque<>(branch.x());
            this.stack.push(branch);
            this.current = leftmostLeaf(f14.N(branch));
            return;
        }
        this.stack = null;
        this.current = (vx3) root;
    }

    /**
     * Pushes each branch met while descending through N and returns the leaf it reaches; it is
     * only reached when stack is non-null.
     */
    public final vx3 leftmostLeaf(px3 node) {
        while (node instanceof f14) {
            f14 branch = (f14) node;
            this.stack.push(branch);
            node = f14.N(branch);
        }
        return (vx3) node;
    }

    @Override
    public final Object next() {
        vx3 result = current;
        vx3 nextLeaf;
        if (result == null) {
            throw new NoSuchElementException();
        } else {
            // Pops branches and descends into their P side, skipping empty leaves; when the stack
            // runs out, current becomes null and hasNext turns false.
            do {
                if (stack == null || stack.isEmpty()) {
                    nextLeaf = null;
                    break;
                }
                nextLeaf = leftmostLeaf(f14.P(stack.pop()));
            } while (nextLeaf.isEmpty());

            current = nextLeaf;
            return result;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    // Overload with an unused access-tag argument.
    public TreeIterator(px3 root, e14 tag) {
        this(root);
    }

}
