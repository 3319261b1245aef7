/*
 * Stand-in for the content server behind content.example and resources.example, which are not to
 * be had here. It serves, from a folder, the web bundle's version (the folder's index.txt) over
 * http on 127.0.0.1:80 and the folder zipped under web/ over https on 127.0.0.1:443. The names
 * reach it through the JVM's hosts file (stubs/hosts) and a trust store with its certificate.
 */
package example.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves both ports from one handler, so http and https answer the same paths: a path ending in
 * /index.txt gets the folder's index.txt, one ending in /web.zip gets the folder zipped afresh on
 * each request, each file under web/ plus its subfolder path, and anything else gets an empty 404.
 * The constructor binds and starts both servers, and stop() ends them without delay.
 */
public class ContentServer implements HttpHandler {
    private final File folder;
    private final HttpServer http;
    private final HttpsServer https;

    /** Starts on the folder and keystore that the build names (stub.webFolder, stub.serverKeystore). */
    public static ContentServer start() throws Exception {
        return new ContentServer(new File(System.getProperty("stub.webFolder")),
                new File(System.getProperty("stub.serverKeystore")), "changeit".toCharArray());
    }

    public ContentServer(File folder, File keystore, char[] password) throws Exception {
        this.folder = folder;
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this);
        https.createContext("/", this);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith("/index.txt")) {
            body = Files.readAllBytes(new File(folder, "index.txt").toPath());
        } else if (path.endsWith("/web.zip")) {
            body = zipFolder();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] zipFolder() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "web/");
        }
        return bytes.toByteArray();
    }

    private void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
