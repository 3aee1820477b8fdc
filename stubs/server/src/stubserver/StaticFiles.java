package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * GET and HEAD of the files under stubs/server/files, and of the files the server keeps.
 */
class StaticFiles {
    static File root() {
        return new File(StubServer.HOME, "files");
    }

    static void serve(HttpExchange exchange, String path) throws IOException {
        File file = new File(root(), path).getCanonicalFile();
        if (!file.getPath().startsWith(root().getCanonicalPath()) || !file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(file.toPath());
        type = type == null ? "application/octet-stream" : type;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        StubServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}
