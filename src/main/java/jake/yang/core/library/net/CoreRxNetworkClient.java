/*
 * Declares an empty public class with no fields or methods, so only the implicit no-argument
 * constructor exists.
 */
package jake.yang.core.library.net;

public class CoreRxNetworkClient {

}
