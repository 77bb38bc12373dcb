/*
 * Checks that a failed content download is not remembered as done. Before each test, a local store
 * server is started over stubs/store-data, and it is stopped after each test. The test downloads a
 * URL the server has no file for twice. Each call must report onFailed once, and the server must
 * have recorded two requests. That shows the second call reached the server again instead of being
 * settled by the first one's leftovers.
 */
package com.lib.request;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.soltalor.launcher.TestApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import storeserver.StoreServer;

/** Content downloads: a failed one is cleared, so the next try asks the server again. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start(0, new File("stubs/store-data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFailedDownloadIsTriedAgain() throws Exception {
        String url = server.getBaseUrl() + "/clock/templates/missing.zip";
        File dir = new File(context.getCacheDir(), "missing");
        AtomicInteger failed = new AtomicInteger();
        Request.DownloadCallback callback = new Request.DownloadCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onProgress(long soFar, long total) {
            }

            @Override
            public void onFailed() {
                failed.incrementAndGet();
            }
        };
        Request.Companion.download(context, url, dir, false, callback);
        // The test waits for the first failure before retrying, so the two downloads never
        // overlap.
        TestApps.waitFor(() -> failed.get() == 1);
        Request.Companion.download(context, url, dir, false, callback);
        TestApps.waitFor(() -> failed.get() == 2);
        // Each download call must have produced its own request to the server.
        assertEquals(2, server.requests.size());
    }
}
