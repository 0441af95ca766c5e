package microsoft.exchange.webservices.data;

/**
 * Common interface for classes that can be self-validated. 
 */


public interface ISelfValidate
{
	/**
	 * Perform internal validation. Validation failure results in an exception
	 * being thrown.
	 * @throws Exception
	 */
	void validate() throws Exception;
}
