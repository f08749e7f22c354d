package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * STUB SERVER, remote print services: the receipt printer service (POST /Print/P1/{printerCode}, settings of
 * the remote printer) and the label service (POST {printAddress}/PrintBarCode2/{style}/{name}). No paper: each
 * job is kept ("printJobs" in {@link StubServer#db}) and can be read back with GET /print/jobs.
 */
final class PrintApi {

    private PrintApi() {
    }

    static void register(StubServer s) {
        s.route("POST", "/Print/P1/{printer}", r -> keep(s, "P1", r.param("printer"), r.body));
        s.route("POST", "/PrintBarCode2/{style}/{name}", r -> keep(s, "PrintBarCode2/" + r.param("style"), r.param("name"), r.body));
        s.route("GET", "/print/jobs", r -> StubServer.Reply.json(jobs(s)));
    }

    static JsonArray jobs(StubServer s) {
        return s.db.getAsJsonArray("printJobs");
    }

    private static StubServer.Reply keep(StubServer s, String service, String printer, String body) {
        JsonObject reply = new JsonObject();
        JsonElement job;
        try {
            job = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            job = null;
        }
        if (job == null || !job.isJsonObject()) {
            reply.addProperty("Code", 0);
            reply.addProperty("Msg", "not a JSON object");
            return StubServer.Reply.json(reply);
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("service", service);
        kept.addProperty("printer", printer);
        kept.add("job", job);
        jobs(s).add(kept);
        reply.addProperty("Code", 1);
        reply.addProperty("Msg", "job " + jobs(s).size() + " printed on " + printer);
        return StubServer.Reply.json(reply);
    }
}
