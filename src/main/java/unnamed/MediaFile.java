package unnamed;

/**
 * One video of the device's media store.
 */
public class MediaFile {
    public String id;
    public String path;
    public String name;
    public String folderName;

    public MediaFile(String id, String path, String name, String folderName) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.folderName = folderName;
    }

    /**
     * The media store id, as text.
     */
    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getFolderName() {
        return folderName;
    }
}
