/*
 * Exception that carries an HTTP status code and an optional message; HttpHelper raises it for
 * unsuccessful responses.
 */
package clean;

public class HttpException extends Exception {
    public int code;
    public String message;

    public HttpException(int code) {
        this(code, null);
    }

    public HttpException(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
