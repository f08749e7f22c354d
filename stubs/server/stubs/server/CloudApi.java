package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * STUB SERVER, cloud price catalogue (setting cloud_api_url and the cloud query screen's endpoint): its own
 * small catalogue ("cloud" in seed.json), so that a code the shop lacks can be found in the cloud.
 * /api/* answer {"code": 1, "data"} (code 0 when not found); the remote article look-up answers
 * {"success", "data"}, with HTTP 404 when the code is unknown.
 */
final class CloudApi {

    private CloudApi() {
    }

    static void register(StubServer s) {
        s.route("GET", "/api/scem/articuloclase", r -> reply(s.db.getAsJsonObject("cloud").getAsJsonArray("classes")));
        s.route("GET", "/api/Scem/queryCloudPrice", r -> reply(find(s, r.param("ArticuloID"))));
        s.route("GET", "/get_remote_articulo_with_precio_coste", r -> {
            JsonObject a = find(s, r.param("id"));
            JsonObject o = new JsonObject();
            o.addProperty("success", a != null);
            if (a == null) {
                return StubServer.Reply.status(404, o);
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"ArticuloID", "CodigoBarra", "NombreES", "NombreCN", "PrecioCoste", "PrecioDetalle"}) {
                data.addProperty(key, ShopApi.str(a, key));
            }
            o.add("data", data);
            return StubServer.Reply.json(o);
        });
    }

    /** The cloud article whose id or barcode is the code. */
    private static JsonObject find(StubServer s, String code) {
        JsonArray articles = s.db.getAsJsonObject("cloud").getAsJsonArray("articles");
        for (JsonElement e : articles) {
            JsonObject a = e.getAsJsonObject();
            if (code != null && (code.trim().equals(ShopApi.str(a, "ArticuloID")) || code.trim().equals(ShopApi.str(a, "CodigoBarra")))) {
                return a;
            }
        }
        return null;
    }

    private static StubServer.Reply reply(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", data == null ? 0 : 1);
        o.addProperty("msg", data == null ? "not found" : "ok");
        o.add("data", data);
        return StubServer.Reply.json(o);
    }
}
