package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * STUB SERVER, shop back-end: the supplier return orders. {@code POST /articulo/return_order} takes
 * {EmpresaID, Articulos: [{ArticuloID, NombreES, Precio, PrecioCoste, Cantidad, Comentario}]}, keeps it in
 * db["returnOrders"] under a new DocumentoNo ("R" + number) with today's Fecha, and answers that number as data;
 * an unknown supplier or an order without lines is refused with "400". {@code GET /articulo/return_order/{no}}
 * gives a kept order back ("404" when there is none).
 */
final class ReturnApi {

    private ReturnApi() {
    }

    static void register(StubServer s) {
        s.route("POST", "/articulo/return_order", r -> submit(s, r.json()));
        s.route("GET", "/articulo/return_order/{no}", r -> {
            JsonObject order = ShopApi.row(s, "returnOrders", "DocumentoNo", r.param("no"));
            return order == null ? reply("404", "没有该退货单", null) : reply("200", "ok", order);
        });
    }

    private static StubServer.Reply submit(StubServer s, JsonObject body) {
        String supplier = ShopApi.str(body, "EmpresaID");
        if (ShopApi.row(s, "suppliers", "EmpresaID", supplier) == null) {
            return reply("400", "未知供应商: " + supplier, null);
        }
        JsonElement lines = body.get("Articulos");
        if (lines == null || !lines.isJsonArray() || lines.getAsJsonArray().size() == 0) {
            return reply("400", "退货单没有商品", null);
        }
        JsonArray orders = s.db.getAsJsonArray("returnOrders");
        JsonObject order = new JsonObject();
        order.addProperty("DocumentoNo", "R" + (orders.size() + 1));
        order.addProperty("EmpresaID", supplier);
        order.addProperty("Fecha", LocalDate.now().toString());
        order.add("Articulos", lines);
        orders.add(order);
        return reply("200", "ok", order.get("DocumentoNo"));
    }

    private static StubServer.Reply reply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return StubServer.Reply.json(o);
    }
}
