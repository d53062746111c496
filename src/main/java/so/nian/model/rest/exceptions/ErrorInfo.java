package so.nian.model.rest.exceptions;

/**
 * A class for API specific error
 */
public class ErrorInfo {

}
