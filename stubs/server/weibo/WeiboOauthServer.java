/*
 * Stand-in for the Weibo OAuth 2.0 endpoints OauthActivity uses: the authorize page
 * (https://api.weibo.com/oauth2/authorize) and the token endpoint
 * (https://api.weibo.com/oauth2/access_token) it posts the authorization code to. It serves TLS on port 443 of the address
 * that stubs/hosts gives api.weibo.com with a self-signed certificate for api.weibo.com, made by the JDK's
 * keytool at start and set as this JVM's trust store. The authorize page answers as for a user who has
 * authorized the app before: it redirects at once to redirect_uri with a new code. For the app's key pair
 * (Constant) and a code it issued and that is not used yet the token endpoint issues a new access token and
 * user id; otherwise it answers HTTP 400 with an error.
 */
package weibo;

import com.android.newsp.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeiboOauthServer {

    private static final String PASSWORD = "weibostub";
    private static final int EXPIRES_IN = 157679999;
    private static final AtomicLong sUids = new AtomicLong(1000000000L);
    private static final Set<String> sCodes = Collections.synchronizedSet(new HashSet<String>());
    private static HttpsServer sServer;

    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        File keyStoreFile = new File(Files.createTempDirectory("weibo").toFile(), "api.weibo.com.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "api.weibo.com", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=api.weibo.com", "-ext", "san=dns:api.weibo.com", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        // These properties replace the JDK's default trust store rather than adding to it. Once
        // the default SSL context is built, HTTPS in this JVM trusts only this self-signed
        // certificate, whereas the real host's certificate is signed by a public authority. So
        // start has to run before the first HTTPS connection.
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.weibo.com"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/oauth2/authorize", WeiboOauthServer::authorize);
        server.createContext("/oauth2/access_token", WeiboOauthServer::accessToken);
        server.start();
        sServer = server;
    }

    private static void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(String.valueOf(exchange.getRequestURI().getRawQuery()));
        // Any redirect_uri is accepted here, while the real authorize endpoint rejects one that
        // does not match the app's registered callback.
        if (!Constant.CONSUMER_KEY.equals(params.get("client_id")) || params.get("redirect_uri") == null) {
            reply(exchange, 400, "{\"error\":\"invalid_client\",\"error_code\":21324,\"error_description\":\"unknown client\"}");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        sCodes.add(code);
        exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!Constant.CONSUMER_KEY.equals(params.get("client_id"))
                || !Constant.CONSUMER_SECRET.equals(params.get("client_secret"))) {
            reply(exchange, 400, "{\"error\":\"invalid_client\",\"error_code\":21324,\"error_description\":\"unknown client\"}");
        } else if (!"authorization_code".equals(params.get("grant_type"))
                || !sCodes.remove(params.get("code"))) {
            reply(exchange, 400, "{\"error\":\"invalid_grant\",\"error_code\":21325,\"error_description\":\"invalid authorization code\"}");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":" + EXPIRES_IN
                    + ",\"uid\":\"" + sUids.incrementAndGet() + "\"}");
        }
    }

    private static Map<String, String> params(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
