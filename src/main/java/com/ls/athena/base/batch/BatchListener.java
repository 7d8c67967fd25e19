/*
 * Marker interface with no methods, passed in arrays to batch queue constructors.
 */
package com.ls.athena.base.batch;

public interface BatchListener {
}
