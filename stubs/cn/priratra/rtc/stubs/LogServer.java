/*
 * Each POST body is saved to its own new upload-*.log file; any other method gets 405. Every path
 * is served, although getUrl names "/log".
 */
package cn.priratra.rtc.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the statistics log server (TSLogConfig.logServerUrl), which can't be had here: an
 * HTTP server on 127.0.0.1 that saves the body of each POST as a file in its folder and answers
 * 200. Start it with: java -cp target/test-classes cn.priratra.rtc.stubs.LogServer PORT FOLDER
 */
public class LogServer {

    private final HttpServer server;

    public LogServer(int port, File folder) throws IOException {
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                File upload = File.createTempFile("upload-", ".log", folder);
                try (InputStream body = exchange.getRequestBody()) {
                    Files.copy(body, upload.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** The URL to post logs to. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LogServer logServer = new LogServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Log server stand-in listening on " + logServer.getUrl() + ", saving to " + args[1]);
    }
}
