package com.jalteno.auction;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.AuctionServer;

/**
 * Robolectric with the stand-in server running. The server and this class stay outside the
 * sandbox's class loader, so the tests and the app see one server, and auction.server points the
 * app at it before any app class is loaded.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static final AuctionServer SERVER = AuctionServer.start(0);

    static {
        System.setProperty("auction.server", SERVER.url());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server.")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
