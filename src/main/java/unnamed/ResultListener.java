/*
 * Callback that receives a class name, a method name, an instance and extras.
 */
package unnamed;

public interface ResultListener {
	public void onResult(String className, String methodName, Object instance, Extras stuff);
}
