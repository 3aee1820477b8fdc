package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET and HEAD of the files under stubs/server/files, and of the files the server keeps. A GET
 * with a Range header ("bytes=start-" or "bytes=start-end") gets that part of the file (206),
 * while ranges are on.
 */
class StaticFiles {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    static File root() {
        return new File(StubServer.HOME, "files");
    }

    /** The file at a path under the files folder. */
    static File file(String path) {
        return new File(root(), path);
    }

    static void serve(HttpExchange exchange, String path, boolean ranges) throws IOException {
        File file = file(path).getCanonicalFile();
        if (!file.getPath().startsWith(root().getCanonicalPath()) || !file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(file.toPath());
        type = type == null ? "application/octet-stream" : type;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null || !ranges ? null : RANGE.matcher(range.trim());
        if (matcher == null || !matcher.matches()) {
            StubServer.send(exchange, 200, type, bytes);
            return;
        }
        long start = Long.parseLong(matcher.group(1));
        long end = matcher.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(matcher.group(2)), bytes.length - 1);
        if (start >= bytes.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            StubServer.send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        StubServer.send(exchange, 206, type, Arrays.copyOfRange(bytes, (int) start, (int) end + 1));
    }
}
