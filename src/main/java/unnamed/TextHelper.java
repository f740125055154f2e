package unnamed;

public class TextHelper {
    /**
     * The file name without its extension ("clip.mp4" gives "clip"), the text a rename starts from.
     */
    public static String withoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
