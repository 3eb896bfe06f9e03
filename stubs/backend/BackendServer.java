/*
 * Stand-in for the app's backend REST server, which can't be had here: for local runs and tests.
 * It answers every call of service/ShipmentServiceApi from its own state, Gson trees loaded from
 * seed.json beside this class (shipments, their queue and the type lists), and keeps what the app
 * sends. Login is HTTP Basic with ShipmentId:CarrierMc; every other call but the two type lists
 * needs the Bearer token that login handed out.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    /** The date form the app parses back: it cuts the last six characters, the offset. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final Gson GSON = new Gson();

    private final JsonObject seed;
    /** Bearer token to ShipmentId. */
    private final Map<String, String> tokens = new HashMap<>();
    /** ShipmentId to what the app sent for it: Positions, Tracking, TrackingState, IsResting, Documents. */
    private final Map<String, JsonObject> logs = new HashMap<>();
    /** DocumentID to the bytes of an uploaded stop document or exception file. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Route ("POST /FreightPortal/MobileAPI/v2/ShipmentDetails") to the status its next call gets instead of an answer. */
    private final Map<String, Integer> nextStatus = new HashMap<>();
    private int nextId = 5000;
    private HttpServer server;

    private record Part(String filename, byte[] bytes) {}

    public BackendServer(InputStream seedJson) {
        seed = JsonParser.parseReader(new InputStreamReader(seedJson, UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> file : seed.getAsJsonObject("Files").entrySet())
            files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
        for (JsonElement shipment : seed.getAsJsonArray("Shipments")) {
            JsonObject log = new JsonObject();
            log.add("Positions", new JsonArray());
            log.add("Tracking", new JsonArray());
            log.add("Documents", new JsonArray());
            log.addProperty("IsResting", false);
            logs.put(get(shipment, "ShipmentId"), log);
        }
    }

    public static BackendServer start() throws IOException {
        return start(BackendServer.class.getResourceAsStream("seed.json"), 0);
    }

    /** Binds 127.0.0.1 on the given port (0: a free one) and starts serving. */
    public static BackendServer start(InputStream seedJson, int port) throws IOException {
        BackendServer backend = new BackendServer(seedJson);
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The seed's file links are relative: they point at this server.
        for (JsonElement shipment : backend.seed.getAsJsonArray("Shipments"))
            for (JsonObject order : orders(shipment.getAsJsonObject(), null))
                if (order.has("OrderException"))
                    for (JsonElement file : order.getAsJsonObject("OrderException").getAsJsonArray("ExceptionFiles"))
                        file.getAsJsonObject().addProperty("DocumentURL", backend.baseUrl() + get(file, "DocumentURL"));
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(BackendServer.class.getResourceAsStream("seed.json"), args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the shipment as the app would now get it, or null. */
    public synchronized JsonObject shipment(String shipmentId) {
        JsonObject shipment = find(shipmentId);
        return shipment == null ? null : shipment.deepCopy();
    }

    /** A copy of what the app sent for the shipment: Positions, Tracking, TrackingState, IsResting, Documents. */
    public synchronized JsonObject log(String shipmentId) {
        return logs.get(shipmentId).deepCopy();
    }

    /** Answers the next call of the route with this status (e.g. 460, 462) and changes nothing. */
    public synchronized void answerNext(String route, int status) {
        nextStatus.put(route, status);
    }

    /** The bytes of an uploaded stop document or exception file, or null. */
    public synchronized byte[] file(String documentId) {
        return files.get(documentId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring(7));
            if (file == null) send(exchange, 404, "application/json; charset=utf-8", GSON.toJson(status("Not found")).getBytes(UTF_8));
            else send(exchange, 200, "image/jpeg", file);
            return;
        }
        Integer status = nextStatus.remove(exchange.getRequestMethod() + " " + path);
        if (status != null) {
            send(exchange, status, "application/json; charset=utf-8", GSON.toJson(status("Status " + status)).getBytes(UTF_8));
            return;
        }
        int code = 200;
        JsonElement answer;
        try {
            answer = answer(exchange, exchange.getRequestMethod() + " " + path);
            if (answer == null) {
                code = 404;
                answer = status("Not found");
            }
        } catch (SecurityException e) {
            code = 401;
            answer = status("Unauthorized");
        } catch (RuntimeException e) {
            code = 400;
            answer = status(String.valueOf(e));
        }
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
    }

    /** The JSON answer to one call, null for an unknown route; throws SecurityException for 401. */
    private JsonElement answer(HttpExchange exchange, String route) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, Part> parts = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) decodeForm(new String(body, UTF_8), fields);
        if (type.startsWith("multipart/form-data")) decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields, parts);
        JsonObject json = type.startsWith("application/json") ? JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject() : null;

        if (route.equals("GET /FreightPortal/MobileAPI/ShipmentStatusList")) return list("ShipmentStatusTypes");
        if (route.equals("GET /FreightPortal/MobileAPI/DocumentTypeList")) return list("DocumentTypes");

        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).trim();
        String token;
        if (route.equals("POST /FreightPortal/MobileAPI/v2/ShipmentDetails") && authorization.startsWith("Basic ")) {
            // The app sends "shipmentId:mcId" as one Base64 line (NO_WRAP).
            String[] login = new String(Base64.getMimeDecoder().decode(authorization.substring(6)), UTF_8).split(":", 2);
            JsonObject shipment = find(login[0]);
            if (shipment == null || login.length < 2 || !login[1].equals(get(shipment, "CarrierMc"))) throw new SecurityException();
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, login[0]);
        } else {
            token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        }
        JsonObject shipment = find(tokens.get(token));
        if (shipment == null) throw new SecurityException();
        JsonObject log = logs.get(get(shipment, "ShipmentId"));

        switch (route) {
            case "POST /FreightPortal/MobileAPI/v2/ShipmentDetails": {
                JsonObject result = new JsonObject();
                result.addProperty("access_token", token);
                result.add("Shipment", shipment);
                return result;
            }
            case "POST /FreightPortal/MobileAPI/ShipmentTracking": {
                // Start has no body; cancel sends CancelTracking=true; a failure report sends it
                // with the device headers, its reason in PrivacySetting.
                String privacy = exchange.getRequestHeaders().getFirst("X-MobileTracking-PrivacySetting");
                String state = !"true".equals(fields.get("CancelTracking")) ? "started" : privacy == null ? "cancelled" : "failed";
                JsonObject event = new JsonObject();
                event.addProperty("State", state);
                event.addProperty("PrivacySetting", privacy);
                event.addProperty("Time", exchange.getRequestHeaders().getFirst("X-MobileTracking-Time"));
                log.getAsJsonArray("Tracking").add(event);
                log.addProperty("TrackingState", state);
                return status("OK");
            }
            case "POST /FreightPortal/MobileAPI/TrackingPosition": {
                JsonObject position = new JsonObject();
                for (String name : new String[] {"Latitude", "Longitude"})
                    if (fields.containsKey(name)) position.addProperty(name, Double.parseDouble(fields.get(name)));
                position.addProperty("ReportTime", fields.get("ReportTime"));
                log.getAsJsonArray("Positions").add(position);
                return status("OK");
            }
            case "POST /FreightPortal/MobileAPI/ShipmentStatus": {
                JsonObject status = statusType(Integer.parseInt(fields.get("ShipmentStatusType")));
                shipment.add("StatusType", status.get("Value"));
                return status;
            }
            case "POST /FreightPortal/MobileAPI/RestStatus": {
                JsonObject resting = new JsonObject();
                resting.addProperty("isResting", Boolean.parseBoolean(fields.get("isResting")));
                log.add("IsResting", resting.get("isResting"));
                return resting;
            }
            case "GET /FreightPortal/MobileAPI/ShipmentQueue": {
                JsonObject result = new JsonObject();
                JsonArray queue = new JsonArray();
                for (JsonElement entry : seed.getAsJsonArray("ShipmentQueue")) {
                    if (!get(entry, "FreightHaulerIdentifier").equals(get(shipment, "CarrierMc"))) continue;
                    // A delivered or complete shipment is no longer handed to a driver.
                    String status = get(statusType(find(get(entry, "TenFourLicensePlate")).get("StatusType").getAsInt()), "Name");
                    if (status.equals("Delivered") || status.equals("Complete")) continue;
                    JsonObject model = entry.getAsJsonObject().deepCopy();
                    model.addProperty("ShipmentStatus", status);
                    JsonElement tracking = logs.get(get(entry, "TenFourLicensePlate")).get("TrackingState");
                    model.addProperty("CurrentlyTracking", tracking != null && tracking.getAsString().equals("started"));
                    queue.add(model);
                }
                result.add("ShipmentQueue", queue);
                result.add("AlwayShowQueueFlag", seed.get("AlwayShowQueueFlag"));
                return result;
            }
            case "GET /FreightPortal/MobileAPI/AccessorialTypeList":
                return list("AccessorialTypes");
            case "GET /FreightPortal/MobileAPI/OrderExceptionList":
                return list("OrderExceptionTypes");
            case "POST /FreightPortal/MobileAPI/UploadStopDocument": {
                JsonObject stop = stop(shipment, Integer.parseInt(fields.get("stopSequence")));
                JsonObject document = new JsonObject();
                document.addProperty("DocumentID", "DOC-" + nextId++);
                document.addProperty("StopSequence", Integer.parseInt(fields.get("stopSequence")));
                document.addProperty("DocumentType", Integer.parseInt(fields.get("documentType")));
                document.addProperty("FileName", parts.get("files").filename());
                files.put(get(document, "DocumentID"), parts.get("files").bytes());
                log.getAsJsonArray("Documents").add(document);
                stop.addProperty("ShipmentStopDocumentCount", stop.get("ShipmentStopDocumentCount").getAsInt() + 1);
                return document.get("DocumentID");
            }
            case "POST /FreightPortal/MobileAPI/UpdateStopTimes": {
                JsonObject dates = json.getAsJsonObject("stopDates");
                JsonObject stop = stop(shipment, dates.get("StopSequence").getAsInt());
                for (String name : new String[] {"StopActualArrivalDate", "StopDepartureDate"})
                    if (dates.has(name)) stop.add(name, dates.get(name));
                return status("OK");
            }
            case "POST /FreightPortal/mobileApi/CreateStopNote": {
                JsonObject sent = json.getAsJsonObject("ShipmentStopNote");
                JsonObject note = new JsonObject();
                note.addProperty("ShipmentStopNoteID", nextId++);
                note.add("Text", sent.get("Text"));
                note.addProperty("CreatedDate", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DATE));
                stop(shipment, sent.get("StopSequence").getAsInt()).getAsJsonArray("ShipmentStopNotes").add(note);
                return status("OK");
            }
            case "POST /FreightPortal/mobileApi/Accessorial": {
                JsonObject accessorial = new JsonObject();
                accessorial.addProperty("FreightOrderAccessorialID", nextId++);
                accessorial.addProperty("FreightOrderAccessorialGUID", UUID.randomUUID().toString());
                accessorial.add("FreightOrderID", json.get("FreightOrderId"));
                for (JsonElement accessorialType : seed.getAsJsonArray("AccessorialTypes"))
                    if (accessorialType.getAsJsonObject().get("AccessorialType").equals(json.get("AccessorialType")))
                        for (Map.Entry<String, JsonElement> field : accessorialType.getAsJsonObject().entrySet()) accessorial.add(field.getKey(), field.getValue());
                if (!accessorial.has("AccessorialName")) throw new IllegalArgumentException("no accessorial type " + json.get("AccessorialType"));
                accessorial.add("AccessorialNote", json.get("AccessorialNote"));
                accessorial.addProperty("CreatedDate", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DATE));
                for (JsonObject order : orders(shipment, json.get("FreightOrderId").getAsInt()))
                    order.getAsJsonArray("FreightOrderAccessorials").add(accessorial.deepCopy());
                return status("OK");
            }
            case "PUT /FreightPortal/mobileApi/Accessorial":
                for (JsonObject accessorial : accessorials(shipment, json.get("FreightOrderId").getAsInt(), get(json, "FreightOrderAccessorialGuid")))
                    accessorial.add("AccessorialNote", json.get("AccessorialNote"));
                return status("OK");
            case "DELETE /FreightPortal/mobileApi/Accessorial": {
                int orderId = Integer.parseInt(fields.get("FreightOrderId"));
                String guid = fields.get("FreightOrderAccessorialGuid");
                accessorials(shipment, orderId, guid);
                for (JsonObject order : orders(shipment, orderId))
                    order.getAsJsonArray("FreightOrderAccessorials").asList().removeIf(accessorial -> guid.equals(get(accessorial, "FreightOrderAccessorialGUID")));
                return status("OK");
            }
            case "PUT /FreightPortal/mobileApi/UpdateDeliveredPieceCount":
                for (JsonElement delivered : json.getAsJsonArray("deliveredList")) {
                    boolean found = false;
                    for (JsonObject order : orders(shipment, null))
                        for (JsonElement commodity : order.getAsJsonArray("Commodities"))
                            if (get(commodity, "OrderCommodityGuid").equals(get(delivered, "OrderCommodityGuid"))) {
                                commodity.getAsJsonObject().add("DeliveredPieceCount", delivered.getAsJsonObject().get("PieceCount"));
                                found = true;
                            }
                    if (!found) throw new IllegalArgumentException("no commodity " + get(delivered, "OrderCommodityGuid"));
                }
                return status("OK");
            case "POST /FreightPortal/mobileApi/AddOrderException":
                for (JsonObject order : orders(shipment, json.get("FreightOrderId").getAsInt())) {
                    JsonObject exception = exception(order);
                    exception.add("Description", json.get("Description"));
                    exception.add("OrderExceptionType", json.get("OrderExceptionType"));
                }
                return status("OK");
            case "POST /FreightPortal/mobileApi/AddOrderExceptionFiles": {
                JsonObject file = new JsonObject();
                file.addProperty("DocumentID", "EXF-" + nextId++);
                file.addProperty("DocumentDescription", parts.get("file").filename());
                file.addProperty("DocumentURL", baseUrl() + "/files/" + get(file, "DocumentID"));
                for (JsonObject order : orders(shipment, Integer.parseInt(fields.get("freightOrderId"))))
                    exception(order).getAsJsonArray("ExceptionFiles").add(file.deepCopy());
                files.put(get(file, "DocumentID"), parts.get("file").bytes());
                return status("OK");
            }
            case "POST /FreightPortal/mobileApi/DeleteOrderException":
                for (JsonObject order : orders(shipment, Integer.parseInt(fields.get("FreightOrderId")))) order.remove("OrderException");
                return status("OK");
            case "POST /FreightPortal/mobileApi/DeleteOrderExceptionFile": {
                String documentId = fields.get("documentId");
                if (files.remove(documentId) == null) throw new IllegalArgumentException("no file " + documentId);
                for (JsonObject order : orders(shipment, null))
                    if (order.has("OrderException"))
                        order.getAsJsonObject("OrderException").getAsJsonArray("ExceptionFiles").asList()
                                .removeIf(file -> get(file, "DocumentID").equals(documentId));
                return status("OK");
            }
            default:
                return null;
        }
    }

    private JsonObject find(String shipmentId) {
        for (JsonElement shipment : seed.getAsJsonArray("Shipments"))
            if (get(shipment, "ShipmentId").equals(shipmentId)) return shipment.getAsJsonObject();
        return null;
    }

    /** The seed's status with that StatusType value. */
    private JsonObject statusType(int value) {
        for (JsonElement status : seed.getAsJsonArray("ShipmentStatusTypes"))
            if (status.getAsJsonObject().get("Value").getAsInt() == value) return status.getAsJsonObject();
        throw new IllegalArgumentException("no status " + value);
    }

    private static JsonObject stop(JsonObject shipment, int stopSequence) {
        for (JsonElement stop : shipment.getAsJsonArray("Stops"))
            if (stop.getAsJsonObject().get("StopSequence").getAsInt() == stopSequence) return stop.getAsJsonObject();
        throw new IllegalArgumentException("no stop " + stopSequence);
    }

    /** Every copy of the order in the shipment's stops (an order shows at its pickup and its drop), or all orders for null. */
    private static List<JsonObject> orders(JsonObject shipment, Integer freightOrderId) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement stop : shipment.getAsJsonArray("Stops"))
            for (JsonElement order : stop.getAsJsonObject().getAsJsonArray("Orders"))
                if (freightOrderId == null || order.getAsJsonObject().get("FreightOrderId").getAsInt() == freightOrderId) orders.add(order.getAsJsonObject());
        if (orders.isEmpty() && freightOrderId != null) throw new IllegalArgumentException("no order " + freightOrderId);
        return orders;
    }

    private static List<JsonObject> accessorials(JsonObject shipment, int freightOrderId, String guid) {
        List<JsonObject> accessorials = new ArrayList<>();
        for (JsonObject order : orders(shipment, freightOrderId))
            for (JsonElement accessorial : order.getAsJsonArray("FreightOrderAccessorials"))
                if (get(accessorial, "FreightOrderAccessorialGUID").equals(guid)) accessorials.add(accessorial.getAsJsonObject());
        if (accessorials.isEmpty()) throw new IllegalArgumentException("no accessorial " + guid);
        return accessorials;
    }

    private static JsonObject exception(JsonObject order) {
        if (!order.has("OrderException")) {
            JsonObject exception = new JsonObject();
            exception.add("FreightOrderId", order.get("FreightOrderId"));
            exception.add("ExceptionFiles", new JsonArray());
            order.add("OrderException", exception);
        }
        return order.getAsJsonObject("OrderException");
    }

    private JsonObject list(String name) {
        JsonObject result = new JsonObject();
        result.add(name, seed.get(name));
        return result;
    }

    private static JsonObject status(String name) {
        JsonObject status = new JsonObject();
        status.addProperty("Name", name);
        status.addProperty("Value", 0);
        status.addProperty("Order", 0);
        return status;
    }

    private static String get(JsonElement object, String name) {
        JsonElement value = object.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void decodeForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
    }

    /** Parts with a filename go to parts, the others (text, or JSON such as an int) to fields. */
    private static void decodeMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> parts) {
        String text = new String(body, ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = part.substring(0, end), name = attribute(headers, "name");
            byte[] bytes = part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (headers.contains("filename=")) parts.put(name, new Part(attribute(headers, "filename"), bytes));
            else fields.put(name, new String(bytes, UTF_8).trim());
        }
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"") + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The app asks to close each connection; saying so keeps a client from reusing it.
        if ("close".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Connection"))) exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
