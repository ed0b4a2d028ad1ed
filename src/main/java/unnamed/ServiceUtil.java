package unnamed;

public class ServiceUtil {
	/**
	 * The action the package's main service answers: the package name itself.
	 */
	public static String getAction(String packageName) {
		// E.g. package "com.example.app" answers action "com.example.app".
		return packageName;
	}
}
