/*
 * Points the plugin's update check at a local HTTP server and checks the message logged for a
 * newer, equal, older or unreachable version. The handler holds its answer on a latch until the
 * test has seen the plugin enabled with nothing logged, so the check must run off the enabling
 * thread. The test then releases the answer and polls the log. The system property is saved at
 * construction and restored after each test.
 */
package com.prisarel.cosmetics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.aglerr.mclibs.libs.UpdateChecker;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class UpdateCheckTest extends PluginHarness {

    private final String savedBase = System.getProperty(UpdateChecker.URL_PROPERTY);
    private HttpServer site;

    @AfterEach
    void restore() {
        site.stop(0);
        if (savedBase == null) {
            System.clearProperty(UpdateChecker.URL_PROPERTY);
        } else {
            System.setProperty(UpdateChecker.URL_PROPERTY, savedBase);
        }
    }

    private boolean logged(String level, String text) {
        // Copies the lines before scanning, as the check may still be adding to them from another
        // thread.
        return new ArrayList<>(server.getLogLines()).stream()
            .anyMatch(line -> line.startsWith(level) && line.contains(text));
    }

    /** The site answers the newest version for the plugin's resource id; no version: the site is down. */
    @ParameterizedTest
    @CsvSource({
        "2.0.0, [INFO], An update is available! PlayerCosmetics 2.0.0 may be downloaded",
        "1.0.0, [INFO], Your version of PlayerCosmetics (1.0.0) is up to date!",
        "0.9.1, [INFO], Your version of PlayerCosmetics (1.0.0) is more recent than the",
        ",      [WARNING], Could not check for a new version of PlayerCosmetics. Reason: COULD_NOT_CONNECT"
    })
    void logsTheOutcomeWithoutHoldingUpEnable(String newest, String level, String notice) throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/version/95103", exchange -> {
            try {
                // Holds the reply for up to 2 seconds, or until countDown releases it.
                answer.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = newest.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        System.setProperty(UpdateChecker.URL_PROPERTY,
            "http://127.0.0.1:" + site.getAddress().getPort() + "/version/");
        // An empty CSV value arrives as null. Stopping the site then leaves nothing listening,
        // which the check reports as COULD_NOT_CONNECT.
        if (newest == null) {
            site.stop(0);
        }

        start();
        assertTrue(plugin.isEnabled());
        if (newest != null) {
            // The reply is still held, so no outcome may be logged yet.
            assertFalse(logged(level, notice));
        }
        answer.countDown();
        // Polls up to 100 times at 50 ms, about 5 seconds, for the line.
        for (int i = 0; i < 100 && !logged(level, notice); i++) {
            Thread.sleep(50);
        }
        assertTrue(logged(level, notice), () -> String.join("\n", server.getLogLines()));
    }
}
