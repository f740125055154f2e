// Stand-in for vx3, the outside leaf node that TreeIterator yields: a piece of text, empty or not.
package unnamed;

public final class vx3 extends px3 {
    private final String text;

    public vx3(String text) {
        this.text = text;
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }
}
