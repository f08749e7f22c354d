package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * STUB SERVER, the shop's sales orders (module_sales' SalesOrderRepository): POST /sales/submit_order takes
 * {ticketNo, items[{articleId, nameES, nameCN, price, amount, discount (a fraction)}], checkOut, paid[cash, card,
 * voucher], additionalDiscount, empresaId}. Without checkOut it suspends the items (ticketNo 0: a new ticket) or
 * replaces a suspended ticket's items; with checkOut it records the sale (of the items, or of the suspended
 * ticket's when none are sent, which removes that ticket) once the payments cover it. It answers the number;
 * tickets and sales share one number series. /sales/order_details {orderId} answers the sale {ticket, details}
 * with each line's IVA and REQ (of its article's class; 21 and 0 for an article the shop does not know);
 * /sales/suspended_tickets {keyword} the suspended tickets {ticketColgando, details} whose client name has it.
 */
final class SalesApi {

    private SalesApi() {
    }

    static void register(StubServer s) {
        s.route("POST", "/sales/submit_order", r -> submit(s, r.json()));
        s.route("POST", "/sales/order_details", r -> {
            JsonObject sale = find(s.db.getAsJsonArray("sales"), "ticket", ShopApi.str(r.json(), "orderId"));
            return sale == null ? ShopApi.code("404", "订单不存在") : ShopApi.ok(sale);
        });
        s.route("POST", "/sales/suspended_tickets", r -> {
            String keyword = ShopApi.str(r.json(), "keyword").toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonElement t : s.db.getAsJsonArray("suspendedTickets")) {
                if (ShopApi.str(t.getAsJsonObject().getAsJsonObject("ticketColgando"), "clienteNombre").toLowerCase().contains(keyword)) {
                    list.add(t);
                }
            }
            return ShopApi.ok(list);
        });
    }

    /** The order of a section whose header (ticket or ticketColgando) has the number. */
    private static JsonObject find(JsonArray section, String header, String documentoNo) {
        for (JsonElement e : section) {
            if (ShopApi.str(e.getAsJsonObject().getAsJsonObject(header), "documentoNo").equals(documentoNo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static StubServer.Reply submit(StubServer s, JsonObject body) {
        long ticketNo = body.has("ticketNo") ? body.get("ticketNo").getAsLong() : 0;
        JsonArray tickets = s.db.getAsJsonArray("suspendedTickets");
        JsonObject ticket = ticketNo == 0 ? null : find(tickets, "ticketColgando", String.valueOf(ticketNo));
        if (ticketNo != 0 && ticket == null) {
            return ShopApi.code("404", "挂单不存在: " + ticketNo);
        }
        JsonArray items = body.has("items") ? body.getAsJsonArray("items") : new JsonArray();
        JsonArray lines = items.size() > 0 || ticket == null ? lines(s, items) : ticket.getAsJsonArray("details");
        if (lines.size() == 0) {
            return ShopApi.code("400", "没有商品");
        }
        long empresaId = body.has("empresaId") ? body.get("empresaId").getAsLong() : 0;
        long no = ticket != null ? ticketNo : s.db.get("lastDocumentoNo").getAsLong() + 1;
        s.db.addProperty("lastDocumentoNo", Math.max(no, s.db.get("lastDocumentoNo").getAsLong()));
        BigDecimal total = BigDecimal.ZERO;
        int quantity = 0;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            l.addProperty("documentoNo", no);
            total = total.add(l.get("precio").getAsBigDecimal().multiply(l.get("cantidad").getAsBigDecimal())
                    .multiply(BigDecimal.ONE.subtract(l.get("descuento").getAsBigDecimal().movePointLeft(2))));
            quantity += l.get("cantidad").getAsInt();
        }
        total = total.setScale(2, RoundingMode.HALF_UP);
        if (!body.has("checkOut") || !body.get("checkOut").getAsBoolean()) {
            JsonObject header = new JsonObject();
            header.addProperty("documentoNo", no);
            header.addProperty("fecha", System.currentTimeMillis());
            header.addProperty("fechaEntrada", System.currentTimeMillis());
            header.addProperty("total", total);
            header.addProperty("cantidadTotal", quantity);
            header.addProperty("lineaTotal", lines.size());
            header.addProperty("empresaID", empresaId);
            header.addProperty("clienteNombre", client(s, empresaId));
            JsonObject suspended = new JsonObject();
            suspended.add("ticketColgando", header);
            suspended.add("details", lines);
            if (ticket != null) {
                tickets.remove(ticket);
            }
            tickets.add(suspended);
            return ShopApi.ok(new JsonPrimitive(String.valueOf(no)));
        }
        JsonArray paid = body.has("paid") ? body.getAsJsonArray("paid") : new JsonArray();
        BigDecimal paidTotal = BigDecimal.ZERO;
        for (JsonElement p : paid) {
            paidTotal = paidTotal.add(p.getAsBigDecimal());
        }
        if (paidTotal.compareTo(total) < 0) {
            return ShopApi.code("400", "付款不足: " + paidTotal + " < " + total);
        }
        tickets.remove(ticket);
        JsonObject header = new JsonObject();
        header.addProperty("documentoNo", String.valueOf(no));
        header.addProperty("fecha", System.currentTimeMillis());
        header.addProperty("formaDePago", paid.toString());
        header.addProperty("efectivo", paid.size() > 0 ? paid.get(0).getAsBigDecimal() : BigDecimal.ZERO);
        header.addProperty("total", total);
        header.addProperty("cobroTotal", paidTotal);
        header.addProperty("cantidadTotal", quantity);
        header.addProperty("empresaID", empresaId);
        JsonObject sale = new JsonObject();
        sale.add("ticket", header);
        sale.add("details", lines);
        s.db.getAsJsonArray("sales").add(sale);
        return ShopApi.ok(new JsonPrimitive(String.valueOf(no)));
    }

    /** The request's items as order lines: discount in percent, the IVA and REQ of the article's class. */
    private static JsonArray lines(StubServer s, JsonArray items) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject article = ShopApi.row(s, "articles", "ArticuloID", ShopApi.str(item, "articleId"));
            JsonObject clase = article == null ? null : ShopApi.row(s, "classes", "ClaseID", ShopApi.str(article, "ClaseID"));
            JsonObject l = new JsonObject();
            l.addProperty("articuloID", ShopApi.str(item, "articleId"));
            l.addProperty("nombreES", ShopApi.str(item, "nameES"));
            l.addProperty("nombreCN", ShopApi.str(item, "nameCN"));
            l.add("precio", item.get("price"));
            l.add("cantidad", item.get("amount"));
            l.addProperty("descuento", item.get("discount").getAsBigDecimal().movePointRight(2)
                    .setScale(2, RoundingMode.HALF_UP));
            l.addProperty("iva", clase == null ? new BigDecimal(21) : clase.get("IVA").getAsBigDecimal());
            l.addProperty("req", clase == null ? BigDecimal.ZERO : clase.get("REQ").getAsBigDecimal());
            lines.add(l);
        }
        return lines;
    }

    private static String client(StubServer s, long empresaId) {
        JsonObject client = ShopApi.row(s, "clients", "EmpresaID", String.valueOf(empresaId));
        return client == null ? "" : ShopApi.str(client, "NombreES");
    }
}
