package unnamed;

/**
 * Base of the answers a server request gives.
 */
public class Response {
}
