/*
 * A class with no fields or methods; its instances carry only their type.
 */
package clean;

public class EmptyTask {
}
