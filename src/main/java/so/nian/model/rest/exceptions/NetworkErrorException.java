package so.nian.model.rest.exceptions;

/**
 * An error to represent that an unknown network error has occurred
 */
public class NetworkErrorException extends Exception {
}
