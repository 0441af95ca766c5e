package unnamed;

/**
 * Factory that creates an object from four string arguments.
 */
public interface ObjectFactory {
	/**
	 * Returns a plain Object, so callers must cast the result themselves.
	 */
	Object create( String className, String param1, String param2, String param3 );
}
