package unnamed;

/**
 * Finds a factory implementation: the class named by the system property factoryId, or else the
 * fallback class, created through its no-argument constructor.
 */
public class FactoryLoader {

	public static Object find(String factoryId, String fallbackClassName) {
		String className = System.getProperty(factoryId, fallbackClassName);
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Provider " + className + " could not be instantiated", e);
		}
	}
}
