package clean;

/**
 * A stats parameter key that breaks the key rules.
 */
public class ParamKeyException extends IllegalArgumentException {

    public ParamKeyException(String message) {
        super(message);
    }
}
