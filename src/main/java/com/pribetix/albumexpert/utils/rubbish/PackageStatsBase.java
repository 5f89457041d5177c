/*
 * A marker Binder interface that extends IInterface and adds no methods of its own.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.os.IInterface;

public interface PackageStatsBase extends IInterface {

}
