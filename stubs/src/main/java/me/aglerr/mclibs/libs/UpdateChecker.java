// Stand-in for the MCLibs helper library's UpdateChecker (asks the plugin site for the newest version).
package me.aglerr.mclibs.libs;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.java.JavaPlugin;

public final class UpdateChecker {

    // The resource id is appended verbatim to this base; the system property replaces the base,
    // e.g. -Dmclibs.updatechecker.url=http://127.0.0.1:8080/version/ asks .../version/<id>.
    public static final String URL_PROPERTY = "mclibs.updatechecker.url";
    private static final String DEFAULT_BASE = "https://api.spigotmc.org/legacy/update.php?resource=";
    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    private final JavaPlugin plugin;
    private final int resourceId;

    private UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    public static UpdateChecker init(JavaPlugin plugin, int resourceId) {
        return new UpdateChecker(plugin, resourceId);
    }

    // Never completes exceptionally: a failed fetch yields COULD_NOT_CONNECT.
    public CompletableFuture<UpdateResult> requestUpdateCheck() {
        String current = plugin.getDescription().getVersion();
        try {
            URI uri = URI.create(System.getProperty(URL_PROPERTY, DEFAULT_BASE) + resourceId);
            HttpRequest request = HttpRequest.newBuilder(uri).timeout(TIMEOUT).GET().build();
            return HttpClient.newBuilder().connectTimeout(TIMEOUT).build()
                    .sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .handle((response, error) -> error != null || response.statusCode() != 200
                            ? new UpdateResult(UpdateReason.COULD_NOT_CONNECT, current)
                            : compare(current, response.body().trim()));
        } catch (RuntimeException e) {
            return CompletableFuture.completedFuture(new UpdateResult(UpdateReason.COULD_NOT_CONNECT, current));
        }
    }

    private static UpdateResult compare(String current, String newest) {
        if (newest.isEmpty() || !Character.isDigit(newest.charAt(0))) {
            return new UpdateResult(UpdateReason.UNKNOWN_ERROR, current);
        }
        int order = compareVersions(newest, current);
        if (order > 0) return new UpdateResult(UpdateReason.NEW_UPDATE, newest);
        return new UpdateResult(order == 0 ? UpdateReason.UP_TO_DATE : UpdateReason.UNRELEASED_VERSION, current);
    }

    // Numeric dotted compare: "1.10" > "1.9", missing parts count as 0, a part's non-digit tail is ignored.
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int order = number(left, i).compareTo(number(right, i));
            if (order != 0) return order;
        }
        return 0;
    }

    private static BigInteger number(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceFirst("\\D.*", "") : "";
        return digits.isEmpty() ? BigInteger.ZERO : new BigInteger(digits);
    }

    public enum UpdateReason {
        NEW_UPDATE, UP_TO_DATE, UNRELEASED_VERSION, COULD_NOT_CONNECT, UNKNOWN_ERROR
    }

    public static final class UpdateResult {

        private final UpdateReason reason;
        private final String newestVersion;

        private UpdateResult(UpdateReason reason, String newestVersion) {
            this.reason = reason;
            this.newestVersion = newestVersion;
        }

        public boolean requiresUpdate() {
            return reason == UpdateReason.NEW_UPDATE;
        }

        public String getNewestVersion() {
            return newestVersion;
        }

        public UpdateReason getReason() {
            return reason;
        }
    }
}
