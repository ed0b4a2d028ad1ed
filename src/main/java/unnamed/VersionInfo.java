package unnamed;

/**
 * Exposes the library's fixed version string through a static getter.
 */
public class VersionInfo {
    private final static String VERSION = "2.0.1018.1013";

    // 版本号
    public static String getVersion() {
        return VERSION;
    }

}
