/*
 * Declares an empty interface with no methods.
 */
package com.obvetor.application.network.newapilib.lib;

public interface NetworkResponseListener {
}
