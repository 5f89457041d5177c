/*
 * Declares an IInterface subtype that adds no methods of its own.
 */
package clean;

import android.os.IInterface;

public interface ClientInterface extends IInterface{
}
