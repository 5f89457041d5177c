/*
 * Receives an asynchronous result: data on success, the exception on failure.
 */
package clean;

public interface Callback<T>{

    void onSuccess(T data);

    void onFailure(Exception e);

}
