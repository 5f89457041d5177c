/*
 * A one-method contract for binding any model object to a view.
 */
package clean;

public interface Bindable {

    void bindObject(Object model);
}
