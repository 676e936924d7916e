// Stand-in for the provider's web API (a sign-in and billing service at api.vpnservice.example,
// api.vpnprovider.example and api.geoip-service.example), which cannot be reached here. A plain
// HTTPS server on 127.0.0.1:443 that answers the app's requests for any key segment:
// servers, plans and the geo table come from data.json; users, cookies and payments live in memory.
// Registered users have no membership and no payments; only giveMembership/addPayment give them.
package providerapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ProviderApi {
    static class User {
        String password, email, membership = "None";
        int status = 2, daysLeft = 0;
        List<JSONObject> payments = new ArrayList<>();
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, String> cookies = new HashMap<>();
    static JSONObject data;
    static boolean started;

    public static synchronized void start() {
        if (started) return;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/providerapi/data.json")), StandardCharsets.UTF_8));
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", ProviderApi::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            started = true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void addUser(String username, String password, String email) {
        User u = new User();
        u.password = password;
        u.email = email;
        users.put(username.toLowerCase(), u);
    }

    public static synchronized void giveMembership(String username, String membership, int daysLeft) {
        User u = users.get(username.toLowerCase());
        u.membership = membership;
        u.status = 1;
        u.daysLeft = daysLeft;
    }

    public static synchronized void addPayment(String username, String title, String paymentType, String date, String amount) {
        users.get(username.toLowerCase()).payments.add(new JSONObject(Map.of(
                "title", title, "payment_type", paymentType, "date", date, "amount", amount)));
    }

    public static synchronized boolean cookieValid(String cookie) {
        return cookies.containsKey(cookie);
    }

    static void handle(HttpExchange ex) {
        try {
            int code = 200;
            byte[] body;
            String path = ex.getRequestURI().getPath().replaceFirst("^/", "").replaceFirst("\\.json$", "");
            String[] seg = path.split("/", -1);
            Map<String, String> arg = new HashMap<>();
            for (int i = 4; i + 1 < seg.length; i += 2) arg.put(seg[i], seg[i + 1]);
            synchronized (ProviderApi.class) {
                String op = seg.length > 3 ? seg[2] + "/" + seg[3] : "";
                String name = arg.getOrDefault("username", "").toLowerCase();
                User user = users.get(name);
                boolean signedIn = user != null && user.password.equals(arg.get("password"));
                boolean session = user != null && name.equals(cookies.get(arg.get("cookie_id")));
                JSONObject a = new JSONObject();
                if (op.equals("query/getuserkeyswl") && session) {
                    ex.getResponseHeaders().set("Content-Type", "application/zip");
                    body = keys(name);
                } else {
                    switch (op) {
                        case "query/checksession":
                            if (signedIn) {
                                String cookie = UUID.randomUUID().toString().replace("-", "");
                                cookies.put(cookie, name);
                                a.put("session", "valid").put("cookie_id", cookie);
                            } else {
                                a.put("session", "invalid");
                            }
                            break;
                        case "query/resetpassword":
                            if (user == null) {
                                a.put("password", "No account with that username");
                            } else {
                                user.password = "Tmp" + (100000 + new SecureRandom().nextInt(900000));
                                System.out.println("ProviderApi: temporary password for " + name + ": " + user.password);
                                a.put("password", "Reset Successful");
                            }
                            break;
                        case "input/registeruser":
                            String email = arg.getOrDefault("email", "");
                            boolean emailTaken = false;
                            for (User u : users.values()) emailTaken |= email.equalsIgnoreCase(u.email);
                            if (user != null || emailTaken) {
                                a.put("status", 2);
                                if (user != null) a.put("username", "taken");
                                if (emailTaken) a.put("email", "taken");
                            } else {
                                addUser(name, arg.get("password"), email);
                                a.put("status", 1);
                            }
                            break;
                        case "query/getservers":
                            if (signedIn) a = new JSONObject(data.getJSONObject("servers").toString());
                            a.put("status", signedIn ? 1 : 2);
                            break;
                        case "query/getmembership":
                            if (session) a.put("daysleft", user.daysLeft + " days").put("membership", user.membership).put("status", user.status);
                            else a.put("status", 0).put("session", "invalid");
                            break;
                        case "query/shopoptions":
                            a = new JSONObject(data.getJSONObject("plans").toString()).put("status", 1);
                            break;
                        case "query/getpayments":
                            if (!session) {
                                a.put("status", 0).put("session", "invalid");
                            } else if (user.payments.isEmpty()) {
                                a.put("status", 2).put("payments", "none");
                            } else {
                                a.put("status", 1);
                                for (int i = 0; i < user.payments.size(); i++) a.put("payment" + (i + 1), user.payments.get(i));
                            }
                            break;
                        case "input/updatepassword":
                            if (signedIn) user.password = arg.get("newpassword");
                            a.put("password", signedIn ? "Password updated" : "Current password is incorrect");
                            break;
                        case "query/logout":
                            if (session) cookies.remove(arg.get("cookie_id"));
                            a.put("status", session ? 1 : 2).put("session", session ? "ended" : "invalid");
                            break;
                        case "query/getgeoip":
                            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                            a.put("ip", data.getJSONObject("geo").optString(ip, "")).put("iploc", ip);
                            break;
                        default:
                            code = op.equals("query/getuserkeyswl") ? 403 : 404;
                            a.put("status", 0);
                    }
                    ex.getResponseHeaders().set("Content-Type", "application/json");
                    body = new JSONObject().put("data", a).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    // The user's key archive: the client profile, CA, user certificate and key, and DH parameters.
    static byte[] keys(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] files = {
                    {name + ".ovpn", "client\ndev tun\nca ca.crt\ncert " + name + ".crt\nkey " + name + ".key\n"},
                    {"ca.crt", "-----BEGIN CERTIFICATE-----\nCA of the provider stand-in\n-----END CERTIFICATE-----\n"},
                    {name + ".crt", "-----BEGIN CERTIFICATE-----\ncertificate of " + name + "\n-----END CERTIFICATE-----\n"},
                    {name + ".key", "-----BEGIN PRIVATE KEY-----\nkey of " + name + "\n-----END PRIVATE KEY-----\n"},
                    {"dh2048.pem", "-----BEGIN DH PARAMETERS-----\nDH parameters for " + name + "\n-----END DH PARAMETERS-----\n"}};
            for (String[] f : files) {
                zip.putNextEntry(new ZipEntry(f[0]));
                zip.write(f[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
