package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * STUB SERVER, Verifactu invoice API (the service SalesLogListActivity and VerifactuRepository call, base URL
 * from the settings). Every call needs the API key header (Authorization, "Bearer key" or the key; any
 * non-empty key). GET verifactu/health answers {"status", "nif"}: the seller's NIF of the key. create records
 * an invoice (by serie and numero) with a new uuid, estado, url and the QR (base64 PNG, zxing) of that url;
 * cancel and modify act on a recorded invoice. Refusals come with {"error"}: create and cancel answer a 4xx, as
 * the app reads their body; a refused modify is a 404 (an unknown or a cancelled invoice), the status that
 * reaches the app's onError, since the app does not read the body of a modify. GET /verifactu/invoice/{uuid}
 * (the url) shows an invoice.
 */
final class VerifactuApi {

    private VerifactuApi() {
    }

    static void register(StubServer s) {
        s.route("GET", "/verifactu/health", keyed(r -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", "OK");
            o.addProperty("nif", ShopApi.str(s.db.getAsJsonObject("verifactu"), "nif"));
            return StubServer.Reply.json(o);
        }));
        s.route("POST", "/verifactu/create", keyed(r -> create(s, r)));
        s.route("POST", "/verifactu/cancel", keyed(r -> change(s, r.json(), "Anulada")));
        s.route("PUT", "/verifactu/modify", keyed(r -> change(s, r.json(), "Modificada")));
        s.route("GET", "/verifactu/invoice/{uuid}", r -> {
            JsonObject invoice = ShopApi.row(s, "invoices", "uuid", r.param("uuid"));
            return invoice == null ? refuse(404, "Factura no encontrada") : StubServer.Reply.json(invoice);
        });
    }

    /** The handler, behind the API key check. */
    private static StubServer.Handler keyed(StubServer.Handler call) {
        return r -> {
            String key = r.header("Authorization");
            key = key == null ? "" : key.replaceFirst("^Bearer\\s*", "").trim();
            return key.isEmpty() ? refuse(401, "API key requerida") : call.handle(r);
        };
    }

    private static JsonArray invoices(StubServer s) {
        return s.db.getAsJsonArray("invoices");
    }

    private static JsonObject find(StubServer s, JsonObject body) {
        for (JsonElement e : invoices(s)) {
            JsonObject invoice = e.getAsJsonObject();
            if (ShopApi.str(invoice, "serie").equals(ShopApi.str(body, "serie"))
                    && ShopApi.str(invoice, "numero").equals(ShopApi.str(body, "numero"))) {
                return invoice;
            }
        }
        return null;
    }

    private static StubServer.Reply create(StubServer s, StubServer.Request r) throws Exception {
        JsonObject body = r.json();
        for (String field : new String[]{"serie", "numero", "fecha_expedicion", "importe_total"}) {
            if (ShopApi.str(body, field).isEmpty()) {
                return refuse(400, "Falta el campo " + field);
            }
        }
        JsonObject old = find(s, body);
        if (old != null && !"Anulada".equals(ShopApi.str(old, "estado"))) {
            return refuse(409, "Factura duplicada: " + ShopApi.str(body, "serie") + ShopApi.str(body, "numero"));
        }
        if (old != null) {
            invoices(s).remove(old);
        }
        JsonObject invoice = body.deepCopy();
        String uuid = UUID.randomUUID().toString();
        String url = "http://" + r.header("Host") + "/verifactu/invoice/" + uuid;
        invoice.addProperty("uuid", uuid);
        invoice.addProperty("estado", "Registrada");
        invoice.addProperty("url", url);
        invoice.addProperty("qr", qr(url));
        invoices(s).add(invoice);
        return answer(invoice);
    }

    private static StubServer.Reply change(StubServer s, JsonObject body, String estado) {
        JsonObject invoice = find(s, body);
        if (invoice == null) {
            return refuse(404, "Factura no encontrada");
        }
        if ("Anulada".equals(ShopApi.str(invoice, "estado"))) {
            return refuse(estado.equals("Modificada") ? 404 : 409, "Factura anulada");
        }
        if (estado.equals("Modificada")) {
            body.entrySet().forEach(e -> invoice.add(e.getKey(), e.getValue()));
        }
        invoice.addProperty("estado", estado);
        return answer(invoice);
    }

    private static StubServer.Reply answer(JsonObject invoice) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"uuid", "estado", "url", "qr"}) {
            o.addProperty(key, ShopApi.str(invoice, key));
        }
        return StubServer.Reply.json(o);
    }

    private static StubServer.Reply refuse(int status, String error) {
        return StubServer.Reply.status(status, StubServer.error(error));
    }

    /** The QR code of the text as a base64 PNG. */
    private static String qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
