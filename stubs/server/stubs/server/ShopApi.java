package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * STUB SERVER, shop back-end (settings Ip / port): the /articulo/* and /Scem/* endpoints. Articles are kept
 * under the column names of the app's articulos table (ArticuloID, CodigoBarra, ..., plus StockDa and the
 * photo Dibujo); /articulo/* answers them with lower-case keys ("articuloid", "stockda", ...), lists as
 * {claseid, nombreES} and {empresaID, nombreES}; every reply is HTTP 200 with "code" "200", or another code
 * ("404" not found, "400" refused) and a "message"; a scan that finds nothing is "200" with no data.
 */
final class ShopApi {

    /** The article columns (those of Articulo / the articulos table, then the shop's stock and photo). */
    static final String[] COLUMNS = ("AliAdjuncion AliFechaCaducada AliImportador AliIngrediente AliLugarFabricante"
            + " AliNumeroLote AliNumeroSanitario AliPesoNeto AliPesoTotal ArticuloID Bloqueado Cantidad1 Cantidad2"
            + " Cantidad3 Cantidad4 Cantidad5 CantidadPorUnidad CantidadPorUnidad2 ClaseID CodigoBarra Descripcion"
            + " Descuento Descuento1 Descuento2 Descuento3 Descuento4 Descuento5 Descuento6 DescuentoCambioProhibido"
            + " DibujoID EmpresaID FacturaPorcentaje FechaCaducada FechaPrecioCoste MaxiStock MiniStock MultiCodigo"
            + " Nombre1 Nombre2 Nombre3 Nombre4 Nombre5 Nombre6 Nombre7 Nombre8 Nombre9 NombreCN NombreES Observacion"
            + " Oferta OrdenNo OrdenNoFinal Precio1 Precio2 Precio3 Precio4 Precio5 Precio6 PrecioAmigo PrecioCoste"
            + " PrecioDetalle PrecioDomicilio PrecioEspecial PrecioFactura PrecioInternet PrecioMayor PrecioOferta"
            + " PrecioSocio Privado Prop1Titulo Prop2Titulo PropCount Recomendado SerialNo SitioEnAlmacen"
            + " SitioEnEstante UnidadNombre UnidadUsarRegla UsarDescuentoPorCantidad UsarPrecioPorCantidad"
            + " VolumenPeso StockDa Dibujo").split(" ");
    private static final Map<String, String> BY_LOWER = new HashMap<>();
    /** Number columns: 0 when a new article leaves them out, as a database default. */
    private static final Pattern NUMBER = Pattern.compile(
            "(Precio|Cantidad|Descuento).*|StockDa|MaxiStock|MiniStock|UsarPrecioPorCantidad|Oferta|Privado|Bloqueado");

    static {
        for (String c : COLUMNS) {
            BY_LOWER.put(c.toLowerCase(), c);
        }
    }

    private ShopApi() {
    }

    static void register(StubServer s) {
        s.route("POST", "/articulo/scan", r -> found(s, find(s, r.json(), "articuloid")));
        s.route("POST", "/articulo/add", r -> add(s, r.json()));
        s.route("POST", "/articulo/update", r -> update(s, r.json()));
        // quick entry edits what it scanned: an id or a barcode, as /articulo/scan finds it
        s.route("POST", "/articulo/edit", r -> edit(s, r.json()));
        s.route("POST", "/articulo/getClass", r -> ok(list(s, "classes", "ClaseID", "claseid")));
        s.route("POST", "/articulo/proveedor", r -> ok(list(s, "suppliers", "EmpresaID", "empresaID")));
        // the lists of the common repositories: clients {EmpresaID, NombreES, CIF}, employees {id, name}
        s.route("POST", "/articulo/cliente", r -> ok(s.db.getAsJsonArray("clients")));
        s.route("POST", "/articulo/empleado", r -> ok(s.db.getAsJsonArray("employees")));
        s.route("POST", "/articulo/zbm", r -> ok(new JsonPrimitive(newCode(s, r.json()))));
        s.route("POST", "/articulo/getByArticuloIDOrCodigoBarra", r -> byIdOrBarcode(s, r.json()));
        s.route("POST", "/articulo/updateByArticuloIDOrCodigoBarra", r -> updateByIdOrBarcode(s, r.json()));
        s.route("GET", "/articulo/image/{id}", r -> image(s, r.param("id")));
        s.route("GET", "/Scem/dy_dz_order", r -> orders(s, r));
        s.route("GET", "/Scem/dy_dz_order_info", r -> orderLines(s, r));
        s.route("GET", "/Scem/dy_dz_order_info2", r -> orderLine(s, r));
        s.route("GET", "/Scem/dy_dz_order_edit", r -> editLine(s, r));
        s.route("GET", "/Scem/dy_dz_order_status", r -> approve(s, r));
        s.route("GET", "/Scem/dy_dz_order_jiaodui", r -> checkAll(s, r));
    }

    // ---- articles ----

    static String id(JsonObject article) {
        return str(article, "ArticuloID");
    }

    /** Fills the number columns a stored article lacks with 0. */
    static void complete(JsonObject article) {
        for (String c : COLUMNS) {
            if (NUMBER.matcher(c).matches() && !article.has(c)) {
                article.addProperty(c, "0");
            }
        }
    }

    static List<JsonObject> articles(StubServer s) {
        List<JsonObject> list = new ArrayList<>();
        s.db.getAsJsonArray("articles").forEach(a -> list.add(a.getAsJsonObject()));
        return list;
    }

    /** The articles whose id or barcode is the given code. */
    static List<JsonObject> matches(StubServer s, String code) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles(s)) {
            if (!code.isEmpty() && (code.equals(id(a)) || code.equals(str(a, "CodigoBarra")))) {
                list.add(a);
            }
        }
        return list;
    }

    private static JsonObject find(StubServer s, JsonObject body, String key) {
        String code = str(body, key).trim();
        for (JsonObject a : articles(s)) {
            if (code.equals(id(a))) {
                return a;
            }
        }
        List<JsonObject> byBarcode = matches(s, code);
        return byBarcode.isEmpty() ? null : byBarcode.get(0);
    }

    /** The article as /articulo/* answers it: lower-case keys, numbers as numbers, the supplier's name. */
    static JsonObject lower(StubServer s, JsonObject article) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : article.entrySet()) {
            String v = e.getValue().getAsString();
            if (NUMBER.matcher(e.getKey()).matches()) {
                o.addProperty(e.getKey().toLowerCase(), new BigDecimal(v));
            } else {
                o.addProperty(e.getKey().toLowerCase(), v);
            }
        }
        JsonObject supplier = row(s, "suppliers", "EmpresaID", str(article, "EmpresaID"));
        o.addProperty("proveedordd", supplier == null ? "" : str(supplier, "NombreES"));
        return o;
    }

    /** A miss is "200" with no data: every caller of /articulo/scan reads that as not found. */
    private static StubServer.Reply found(StubServer s, JsonObject article) {
        return article == null ? code("200", "未找到该商品") : ok(lower(s, article));
    }

    /**
     * Copies the known columns of a request (any key case, strings or numbers) into the article. Null when
     * all are fine, else the refusal.
     */
    private static StubServer.Reply copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            String column = BY_LOWER.get(e.getKey().toLowerCase());
            if (column == null || e.getValue().isJsonNull() || column.equals("ArticuloID")) {
                continue;
            }
            String v = e.getValue().getAsString().trim();
            if (NUMBER.matcher(column).matches()) {
                v = v.isEmpty() ? "0" : v;
                try {
                    v = new BigDecimal(v).toPlainString();
                } catch (NumberFormatException ex) {
                    return code("400", column + " 不是数字: " + v);
                }
            }
            to.addProperty(column, v);
        }
        return null;
    }

    private static StubServer.Reply add(StubServer s, JsonObject body) {
        String id = str(body, "articuloid").trim();
        if (id.isEmpty()) {
            return code("400", "编码不能为空");
        }
        for (JsonObject a : articles(s)) {
            if (id.equals(id(a))) {
                return code("400", "编码已存在: " + id);
            }
        }
        JsonObject article = new JsonObject();
        article.addProperty("ArticuloID", id);
        StubServer.Reply refused = copy(body, article);
        if (refused != null) {
            return refused;
        }
        complete(article);
        s.db.getAsJsonArray("articles").add(article);
        s.changed.put(id, System.currentTimeMillis());
        return code("200", "创建成功");
    }

    private static StubServer.Reply update(StubServer s, JsonObject body) {
        String id = str(body, "articuloid").trim();
        for (JsonObject a : articles(s)) {
            if (id.equals(id(a))) {
                return change(s, body, a);
            }
        }
        return code("404", "未找到该商品: " + id);
    }

    private static StubServer.Reply edit(StubServer s, JsonObject body) {
        JsonObject article = find(s, body, "articuloid");
        return article == null ? code("404", "未找到该商品: " + str(body, "articuloid")) : change(s, body, article);
    }

    /** Copies the request into a copy of the article and keeps it only when all is fine. */
    private static StubServer.Reply change(StubServer s, JsonObject body, JsonObject article) {
        JsonObject next = article.deepCopy();
        StubServer.Reply refused = copy(body, next);
        if (refused != null) {
            return refused;
        }
        next.entrySet().forEach(e -> article.add(e.getKey(), e.getValue()));
        s.changed.put(id(article), System.currentTimeMillis());
        return code("200", "修改成功");
    }

    private static StubServer.Reply byIdOrBarcode(StubServer s, JsonObject body) {
        List<JsonObject> found = matches(s, str(body, "articuloid").trim());
        if (found.size() != 1) {
            return code(found.isEmpty() ? "404" : "400", found.isEmpty() ? "未找到该商品" : "编码对应多个商品");
        }
        return ok(lower(s, found.get(0)));
    }

    private static StubServer.Reply updateByIdOrBarcode(StubServer s, JsonObject body) {
        List<JsonObject> found = matches(s, str(body, "articuloid").trim());
        if (found.size() != 1) {
            return code(found.isEmpty() ? "404" : "400", found.isEmpty() ? "未找到该商品" : "编码对应多个商品");
        }
        return change(s, body, found.get(0));
    }

    /** codePrefix followed by the lowest number, padded to codeLength, that no article uses as id or barcode. */
    private static String newCode(StubServer s, JsonObject body) {
        String prefix = str(body, "codePrefix");
        int digits = Math.max(1, (body.has("codeLength") ? body.get("codeLength").getAsInt() : 13) - prefix.length());
        for (long n = 1; ; n++) {
            String code = prefix + String.format("%0" + digits + "d", n);
            if (matches(s, code).isEmpty()) {
                return code;
            }
        }
    }

    private static StubServer.Reply image(StubServer s, String id) {
        for (JsonObject a : articles(s)) {
            if (id.equals(id(a)) && !str(a, "Dibujo").isEmpty()) {
                JsonObject data = new JsonObject();
                data.addProperty("imageBase64", str(a, "Dibujo"));
                return ok(data);
            }
        }
        return code("404", "该商品没有图片");
    }

    // ---- supplier orders (对货) ----

    private static JsonObject order(StubServer s, String code) {
        return code == null ? null : row(s, "orders", "DocumentoNo", code);
    }

    private static boolean locked(JsonObject order) {
        return "1".equals(str(order, "Bloqueado"));
    }

    private static BigDecimal num(JsonObject o, String key) {
        return new BigDecimal(str(o, key).isEmpty() ? "0" : str(o, key));
    }

    /** The ArticuloID a typed or scanned code stands for (the code itself when no article has it). */
    private static String articleId(StubServer s, String code) {
        List<JsonObject> found = matches(s, code == null ? "" : code.trim());
        return found.isEmpty() ? code : id(found.get(0));
    }

    private static List<JsonObject> lines(JsonObject order) {
        List<JsonObject> list = new ArrayList<>();
        order.getAsJsonArray("lines").forEach(l -> list.add(l.getAsJsonObject()));
        return list;
    }

    private static StubServer.Reply orders(StubServer s, StubServer.Request r) {
        String state = r.param("Bloqueado");
        String code = r.param("code") == null ? "" : r.param("code").trim();
        String article = articleId(s, code);
        JsonArray data = new JsonArray();
        for (JsonElement e : s.db.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            boolean hasArticle = lines(order).stream().anyMatch(l -> str(l, "ArticuloID").equals(article));
            JsonObject supplier = row(s, "suppliers", "EmpresaID", str(order, "EmpresaID"));
            String supplierName = supplier == null ? "" : str(supplier, "NombreES");
            if ((state == null || state.equals(str(order, "Bloqueado"))) && (code.isEmpty() || hasArticle
                    || str(order, "DocumentoNo").contains(code) || supplierName.contains(code))) {
                JsonObject o = new JsonObject();
                o.addProperty("DocumentoNo", str(order, "DocumentoNo"));
                o.addProperty("ProNombreES", supplierName);
                o.addProperty("Fecha", str(order, "Fecha"));
                o.addProperty("Total", lines(order).stream().map(l -> num(l, "Cantidad").multiply(num(l, "Precio")))
                        .reduce(BigDecimal.ZERO, BigDecimal::add));
                o.addProperty("Bloqueado", str(order, "Bloqueado"));
                data.add(o);
            }
        }
        return ok(data);
    }

    private static JsonObject line(StubServer s, JsonObject order, JsonObject line) {
        JsonObject o = new JsonObject();
        JsonObject article = row(s, "articles", "ArticuloID", str(line, "ArticuloID"));
        o.addProperty("DocumentoNo", str(order, "DocumentoNo"));
        o.addProperty("ArticuloID", str(line, "ArticuloID"));
        o.addProperty("NombreES", article == null ? "" : str(article, "NombreES"));
        o.addProperty("Cantidad", num(line, "Cantidad"));
        o.addProperty("Comentario", str(line, "Comentario"));
        o.addProperty("Precio", num(line, "Precio"));
        return o;
    }

    /** The lines of an order: Bloqueado=-1 only those whose received count (Comentario) differs. */
    private static StubServer.Reply orderLines(StubServer s, StubServer.Request r) {
        JsonObject order = order(s, r.param("code"));
        if (order == null) {
            return code("404", "订货单不存在");
        }
        String article = r.param("ArticuloID") == null ? null : articleId(s, r.param("ArticuloID"));
        JsonArray data = new JsonArray();
        for (JsonObject l : lines(order)) {
            boolean differs = num(l, "Comentario").compareTo(num(l, "Cantidad")) != 0;
            if ((!"-1".equals(r.param("Bloqueado")) || differs)
                    && (article == null || article.isEmpty() || article.equals(str(l, "ArticuloID")))) {
                data.add(line(s, order, l));
            }
        }
        return ok(data);
    }

    /** One line of an order, with its article; data null when the order lacks the article. */
    private static StubServer.Reply orderLine(StubServer s, StubServer.Request r) {
        JsonObject order = order(s, r.param("code"));
        if (order == null) {
            return code("404", "订货单不存在");
        }
        String article = articleId(s, r.param("ArticuloID"));
        for (JsonObject l : lines(order)) {
            if (str(l, "ArticuloID").equals(article)) {
                JsonObject o = line(s, order, l);
                JsonObject a = row(s, "articles", "ArticuloID", article);
                if (a != null) {
                    o.add("Articulo", lower(s, a));
                }
                return ok(o);
            }
        }
        return ok(null);
    }

    /**
     * Edits the lines of one article in the order given by code, or (as Duihuo2 sends no code) in every open
     * order: Comentario sets the received count, ComentarioMax too (the ordered count), Precio the order
     * price; PrecioDetalle is the article's retail price.
     */
    private static StubServer.Reply editLine(StubServer s, StubServer.Request r) {
        String article = articleId(s, r.param("ArticuloID"));
        if (r.param("PrecioDetalle") != null) {
            JsonObject body = new JsonObject();
            body.addProperty("PrecioDetalle", r.param("PrecioDetalle"));
            JsonObject a = row(s, "articles", "ArticuloID", article);
            return a == null ? code("404", "未找到该商品") : change(s, body, a);
        }
        JsonObject only = order(s, r.param("code"));
        int edited = 0;
        for (JsonElement e : s.db.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (locked(order) || only != null && only != order) {
                continue;
            }
            for (JsonObject l : lines(order)) {
                if (str(l, "ArticuloID").equals(article)) {
                    String field = r.param("Precio") != null ? "Precio" : "Comentario";
                    String v = r.param(field) != null ? r.param(field) : r.param("ComentarioMax");
                    if (v == null) {
                        return code("400", "没有要修改的字段");
                    }
                    try {
                        l.addProperty(field, new BigDecimal(v.trim()).toPlainString());
                    } catch (NumberFormatException ex) {
                        return code("400", field + " 不是数字: " + v);
                    }
                    edited++;
                }
            }
        }
        return edited == 0 ? code("404", "未审核的订货单内无此商品") : code("200", "修改成功");
    }

    /** Approves (locks, Bloqueado "1") the order, when it is in the state the request names. */
    private static StubServer.Reply approve(StubServer s, StubServer.Request r) {
        JsonObject order = order(s, r.param("code"));
        if (order == null) {
            return code("404", "订货单不存在");
        }
        String from = r.param("Bloqueado") == null ? "0" : r.param("Bloqueado");
        if (!from.equals(str(order, "Bloqueado")) || locked(order)) {
            return code("400", "订货单已审核");
        }
        order.addProperty("Bloqueado", "1");
        return code("200", "审核成功");
    }

    /** Marks every line of the order as received in full (Duihuo3 offers it right after approving). */
    private static StubServer.Reply checkAll(StubServer s, StubServer.Request r) {
        JsonObject order = order(s, r.param("code"));
        if (order == null) {
            return code("404", "订货单不存在");
        }
        lines(order).forEach(l -> l.addProperty("Comentario", num(l, "Cantidad").toPlainString()));
        return code("200", "校对成功");
    }

    // ---- helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The first row of a seed section whose field has the value. */
    static JsonObject row(StubServer s, String section, String field, String value) {
        for (JsonElement e : s.db.getAsJsonArray(section)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A section as a list of {idKey, nombreES} (the shop's class and supplier lists). */
    private static JsonArray list(StubServer s, String section, String idField, String idKey) {
        JsonArray data = new JsonArray();
        for (JsonElement e : s.db.getAsJsonArray(section)) {
            JsonObject o = new JsonObject();
            o.addProperty(idKey, str(e.getAsJsonObject(), idField));
            o.addProperty("nombreES", str(e.getAsJsonObject(), "NombreES"));
            data.add(o);
        }
        return data;
    }

    /** The shop's answer: {"code", "message", "data"}, always HTTP 200. */
    static StubServer.Reply code(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", msg);
        o.add("data", data);
        return StubServer.Reply.json(o);
    }

    static StubServer.Reply code(String code, String msg) {
        return code(code, msg, null);
    }

    static StubServer.Reply ok(JsonElement data) {
        return code("200", "ok", data);
    }
}
