package so.nian.model.rest.exceptions;

/**
 * An error to represent that an unknown host address was called
 */
public class NetworkUknownHostException extends Exception {
}
