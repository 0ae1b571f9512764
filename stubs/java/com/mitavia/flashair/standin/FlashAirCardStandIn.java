/*
 * Stand-in for the FlashAir card (a device: the Wi-Fi SD card of the iXm), for this machine.
 * A small HTTP server on loopback (JDK's com.sun.net.httpserver) that serves a local folder as
 * the card would:
 *   /command.cgi?op=110            -> "4" (the card's Wi-Fi mode)
 *   /command.cgi?op=100&DIR=/path  -> "WLANSD_FILELIST", then one line per entry of that folder:
 *                                     folder,name,size,attribute,date,time (attribute 16 folder,
 *                                     32 file; date and time are FAT words of the last-modified time)
 *   any other GET path             -> the bytes of that file (404 if missing)
 * The app keeps its http://flashair/... URLs; the JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port> route them here, so requests may carry the absolute URL.
 * Start: java com.mitavia.flashair.standin.FlashAirCardStandIn <folder> [port]
 */
package com.mitavia.flashair.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Calendar;

public class FlashAirCardStandIn implements HttpHandler {

    private final File root;
    private final HttpServer server;

    private FlashAirCardStandIn(File folder, int port) throws IOException {
        root = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves folder on loopback at port (0 picks a free port) and returns the running stand-in. */
    public static FlashAirCardStandIn start(File folder, int port) throws IOException {
        return new FlashAirCardStandIn(folder, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Through a proxy setting the request line holds "http://flashair/...", else only the path.
        URI uri = exchange.getRequestURI();
        String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/+", "/");
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        byte[] body = null;
        if (path.equals("/command.cgi")) {
            if (query.matches("(.*&)?op=110(&.*)?")) {
                body = "4".getBytes("UTF-8");
            } else if (query.matches("(.*&)?op=100(&.*)?")) {
                String dir = query.replaceFirst("^(.*&)?DIR=([^&]*).*$", "$2");
                body = list(dir.startsWith("/") ? dir : "/" + dir);
            }
        } else {
            File file = resolve(path);
            if (file != null && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private File resolve(String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        return file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    private byte[] list(String dir) throws IOException {
        File folder = resolve(dir);
        File[] entries = folder == null ? null : folder.listFiles();
        if (entries == null) {
            return null;
        }
        String parent = dir.replaceAll("/+$", "");
        StringBuilder text = new StringBuilder("WLANSD_FILELIST\r\n");
        Calendar c = Calendar.getInstance();
        for (File entry : entries) {
            c.setTimeInMillis(entry.lastModified());
            int date = ((c.get(Calendar.YEAR) - 1980) << 9) | ((c.get(Calendar.MONTH) + 1) << 5)
                    | c.get(Calendar.DAY_OF_MONTH);
            int time = (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5)
                    | (c.get(Calendar.SECOND) / 2);
            text.append(parent).append(',').append(entry.getName()).append(',')
                    .append(entry.isDirectory() ? 0 : entry.length()).append(',')
                    .append(entry.isDirectory() ? 16 : 32).append(',')
                    .append(date).append(',').append(time).append("\r\n");
        }
        return text.toString().getBytes("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: FlashAirCardStandIn <folder> [port]");
            System.exit(2);
        }
        FlashAirCardStandIn standIn = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(standIn.getPort());
    }
}
