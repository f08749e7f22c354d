package stubs.server;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;

/**
 * STUB SERVER, catalogue sync (settings Ip and the sync port): the articles as JSON lines, one object per line
 * with the field names of the app's Articulo. The incremental stream sends only the articles added or changed
 * after "since" (RFC 3339, or milliseconds), and HTTP 404 when there are none.
 */
final class SyncApi {

    private SyncApi() {
    }

    static void register(StubServer s) {
        s.route("GET", "/stream_articulos_all_jsonl", r -> lines(s, Long.MIN_VALUE));
        s.route("GET", "/stream_articuloextra_since_jsonl", r -> {
            String since = r.param("since");
            if (since == null || since.isBlank()) {
                return StubServer.Reply.status(400, StubServer.error("since is required"));
            }
            StubServer.Reply reply = lines(s, millis(since.trim()));
            return reply.body.isEmpty() ? StubServer.Reply.status(404, StubServer.error("nothing new")) : reply;
        });
    }

    private static StubServer.Reply lines(StubServer s, long after) {
        StringBuilder out = new StringBuilder();
        for (JsonObject a : ShopApi.articles(s)) {
            if (s.changed.getOrDefault(ShopApi.id(a), 0L) > after) {
                out.append(StubServer.GSON.toJson(a)).append('\n');
            }
        }
        return StubServer.Reply.text(200, "application/x-ndjson; charset=utf-8", out.toString());
    }

    /** RFC 3339 ("+" may arrive decoded as a space), an instant, or epoch milliseconds. */
    private static long millis(String since) {
        if (since.matches("-?\\d+")) {
            return Long.parseLong(since);
        }
        String t = since.replace(' ', '+');
        try {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return Instant.parse(t).toEpochMilli();
        }
    }
}
