/*
 * HTTP methods a BaseNetworkTask can send: POST with a multipart body, or GET without one.
 */
package com.obvetor.application.network.newapilib.lib;

public enum CallType {

    POST,
    GET
}
