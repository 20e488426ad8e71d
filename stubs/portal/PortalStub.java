/*
 * Stub of the portal's REST service, which can't be had here: a small working replacement written from what
 * SaturnClient and NEProfileScreen send and read. HTTPS on 127.0.0.1 at a free port, with the key pair that the
 * build makes (system property portal.keystore). It answers GET /Broker/SaturnService.svc/Rest/ aszx (activation),
 * qdre (trust level), NEAccount (OTP account state) and NE (new OTP profile) from its data: customers with their
 * activation codes, locked codes, OTP need and OTP profile count; activated devices; accepted app versions
 * (portal.json beside this file, or a test's own). It also serves the OTP app's package file (pledge.apk beside
 * this file) over plain HTTP. The start and the tests run it inside their own JVM.
 */
package portal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class PortalStub {
    public static final String SERVICE = "/Broker/SaturnService.svc/Rest/";
    public static final String PACKAGE = "/itappreprod/Android/pledge.apk";

    final JSONObject customers;
    final JSONObject devices;
    final JSONObject apps;
    final SecureRandom random = new SecureRandom();
    /** Every query the service got, in order: the operation under "op", then its values. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    final HttpsServer https;
    final HttpServer http;

    public PortalStub(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        customers = json.getJSONObject("customers");
        devices = json.getJSONObject("devices");
        apps = json.getJSONObject("apps");

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("portal.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext(SERVICE, this::serve);
        https.start();

        byte[] apk = Files.readAllBytes(Paths.get("stubs/portal/pledge.apk"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(PACKAGE, exchange -> send(exchange, "application/vnd.android.package-archive", apk));
        http.start();
    }

    public String url() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public String packageUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PACKAGE;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        String op = exchange.getRequestURI().getPath().substring(SERVICE.length());
        JSONObject reply;
        try {
            synchronized (this) {
                Map<String, String> request = new HashMap<>(query);
                request.put("op", op);
                requests.add(request);
                reply = "aszx".equals(op) ? activate(query)
                        : "qdre".equals(op) ? trustLevel(query)
                        : "NEAccount".equals(op) ? account(query)
                        : "NE".equals(op) ? newProfile(query) : null;
            }
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONObject refusal(String message) throws JSONException {
        return new JSONObject().put("IsSuccessful", false).put("ErrorMessage", message);
    }

    static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** aszx: val1 customer, val2 activation code, val3-val7 device details, val8 and val9 the device's ids. */
    JSONObject activate(Map<String, String> q) throws JSONException {
        for (int i = 0; i <= 9; i++) {
            String value = q.get("val" + i);
            if (value == null || value.isEmpty()) {
                return refusal("Input Error.");
            }
        }
        String name = q.get("val1");
        String code = q.get("val2");
        JSONObject customer = customers.optJSONObject(name);
        if (customer == null) {
            return refusal("Please Register to the service portal.example");
        }
        if (contains(customer.optJSONArray("locked"), code)) {
            return refusal("OTA Locked");
        }
        JSONObject codes = customer.getJSONObject("codes");
        if (!codes.has(code)) {
            return refusal("OTA not exists");
        }
        if (LocalDate.parse(codes.getString(code)).isBefore(LocalDate.now())) {
            return refusal("OTA Expired");
        }
        String key = q.get("val8") + "/" + q.get("val9");
        for (Iterator<String> ids = devices.keys(); ids.hasNext(); ) {
            JSONObject device = devices.getJSONObject(ids.next());
            if (name.equals(device.getString("customer")) && key.equals(device.optString("key"))) {
                return refusal("Device already exists.");
            }
        }
        codes.remove(code);
        String id = UUID.randomUUID().toString();
        devices.put(id, new JSONObject().put("customer", name).put("key", key));
        return new JSONObject().put("IsSuccessful", true).put("DeviceId", id);
    }

    /**
     * qdre: val1 device, val2-val6 platform, OS version, integrity, model and manufacturer (sent in full when
     * val9 is true, else the last full ones count), val10 app name, val11 app version; AppVersion is true when
     * that version is not accepted and the app must be updated.
     */
    JSONObject trustLevel(Map<String, String> q) throws JSONException {
        String id = q.get("val1");
        JSONObject device = devices.optJSONObject(id);
        if (device == null) {
            return refusal("Device not found.");
        }
        if ("true".equals(q.get("val9"))) {
            JSONArray details = new JSONArray();
            for (int i = 2; i <= 6; i++) {
                details.put(q.get("val" + i));
            }
            device.put("details", details);
        }
        JSONArray details = device.optJSONArray("details");
        int level;
        if (device.optBoolean("blocked")) {
            level = -2;
        } else if (details == null) {
            level = -1;
        } else {
            // Root indicators (integrity 0) or another platform lower the level; a recent OS raises it.
            level = "1".equals(details.optString(2)) ? 3 : 1;
            level -= "Android".equals(details.optString(0)) ? 0 : 1;
            level += details.optString(1).matches("([1-9][0-9]).*") ? 1 : 0;
        }
        boolean otp = customers.getJSONObject(device.getString("customer")).optBoolean("otp");
        return new JSONObject()
                .put("IsSuccessful", true)
                .put("TrustLevel", level)
                .put("OTP", otp)
                .put("AppVersion", !contains(apps.optJSONArray(q.get("val10")), q.get("val11")))
                .put("URL", url() + "/TrustLevel?DeviceId=" + id + (otp ? "&OTP=" : ""));
    }

    /** NEAccount: val1 device; Result 1 when its customer has an OTP profile, else 0. */
    JSONObject account(Map<String, String> q) throws JSONException {
        JSONObject device = devices.optJSONObject(q.get("val1"));
        if (device == null) {
            return new JSONObject().put("Status", "Device not found.");
        }
        int profiles = customers.getJSONObject(device.getString("customer")).optInt("profiles");
        return new JSONObject().put("Status", "Successful").put("Result", profiles > 0 ? 1 : 0);
    }

    /** NE: val1 device; a new OTP profile for its customer, with a PIN for the first one, at most three. */
    JSONObject newProfile(Map<String, String> q) throws JSONException {
        JSONObject device = devices.optJSONObject(q.get("val1"));
        if (device == null) {
            return new JSONObject().put("Status", "Device not found.");
        }
        JSONObject customer = customers.getJSONObject(device.getString("customer"));
        int profiles = customer.optInt("profiles");
        if (profiles >= 3) {
            return new JSONObject().put("Status", "Successful").put("ProfileID", "Cannot have more than 3 Pledge Keys");
        }
        customer.put("profiles", profiles + 1);
        return new JSONObject()
                .put("Status", "Successful")
                .put("ProfileID", String.valueOf(100000000L + random.nextInt(900000000)))
                .put("PIN", profiles == 0 ? String.format("%04d", random.nextInt(10000)) : "0");
    }
}
