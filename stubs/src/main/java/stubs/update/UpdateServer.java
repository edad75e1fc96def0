package stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDate;

/**
 * Stands in for the vendor's update server (http://update.vendor.example/) that com.lf.backup.UpgradeManager
 * asks. check_new_update.jsp answers the package it was given as name=value lines (version, date, url, size in
 * whole KB) the way com.lf.util.Util.getParm reads them, and the url serves that zip. The program reaches it as
 * an HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=port), so the url keeps the host asked for.
 * Start: java -cp lf-stubs-1.0.jar stubs.update.UpdateServer port package.zip version [date]
 */
public class UpdateServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2], args.length > 3 ? args[3] : null);
        System.out.println("update-server stand-in on localhost:" + args[0] + " offering " + args[1] + " as " + args[2]);
    }

    /** Listens on localhost:port (0 picks a free port); date defaults to today. */
    public static HttpServer start(int port, File zip, String version, String date) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ex -> handle(ex, zip, version, date == null ? LocalDate.now().toString() : date));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File zip, String version, String date) throws IOException {
        InputStream in = ex.getRequestBody();
        while (in.read() != -1) {
        }
        String path = ex.getRequestURI().getPath();
        byte[] out;
        if (path.endsWith("/check_new_update.jsp")) {
            out = ("version=" + version + "\ndate=" + date + "\nurl=http://" + ex.getRequestHeaders().getFirst("Host")
                    + "/" + zip.getName() + "\nsize=" + zip.length() / 1024 + "\n").getBytes("UTF-8");
        } else if (path.equals("/" + zip.getName())) {
            out = Files.readAllBytes(zip.toPath());
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
