package com.vivo.agent.testing;

import org.junit.rules.ExternalResource;

/** While a test runs, the system binds the app's own services (robolectric.bindRealServices). */
public class BindRealServices extends ExternalResource {

    @Override
    protected void before() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Override
    protected void after() {
        System.clearProperty("robolectric.bindRealServices");
    }
}
