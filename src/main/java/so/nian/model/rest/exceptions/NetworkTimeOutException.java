package so.nian.model.rest.exceptions;

/**
 * An error to represent that the network call timed out
 */
public class NetworkTimeOutException extends Exception {
}
