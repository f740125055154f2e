// Stand-in for f14, the outside branch node that TreeIterator walks: a left node (N), a right node (P)
// and its depth (x), 1 above its deeper side.
package unnamed;

public final class f14 extends px3 {
    private final px3 left;
    private final px3 right;
    private final int depth;

    public f14(px3 left, px3 right) {
        this.left = left;
        this.right = right;
        this.depth = 1 + Math.max(left instanceof f14 ? ((f14) left).depth : 0, right instanceof f14 ? ((f14) right).depth : 0);
    }

    public static px3 N(f14 branch) {
        return branch.left;
    }

    public static px3 P(f14 branch) {
        return branch.right;
    }

    public int x() {
        return depth;
    }
}
