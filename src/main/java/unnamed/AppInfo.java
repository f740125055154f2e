package unnamed;

public class AppInfo {
    /**
     * The store's developer id, used in the "more apps" link.
     */
    public static String DEVELOPER_ID = "example-developer";
}
