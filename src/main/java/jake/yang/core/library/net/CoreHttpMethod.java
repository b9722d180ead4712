/*
 * Enumerates seven request kinds, including raw-body variants of POST and PUT and a separate
 * UPLOAD kind.
 */
package jake.yang.core.library.net;

public enum CoreHttpMethod {
    GET,
    POST,
    POST_RAW,
    PUT,
    PUT_RAW,
    DELETE,
    UPLOAD
}
