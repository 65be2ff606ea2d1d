/*
 * Minimal ApiBase subclass that is built without a Context, passing null to the base constructor.
 */
package com.torvizo.wkremote.client.api;

public final class DefaultApi extends ApiBase {
    protected DefaultApi() {
        super(null);
    }
}
