package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The websocket at ws://127.0.0.1:(HTTP port + 1)/websocket. A client shows its token in the
 * access-token header of the handshake; messages both ways are {"cmd": name, "data": value}.
 * Each area registers the commands it answers with {@link #on}.
 */
public class Sockets {
    public interface Command {
        void handle(String phone, JsonObject data) throws Exception;
    }

    private final StubServer server;
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private WebSocketServer socket;

    Sockets(StubServer server) {
        this.server = server;
    }

    public void on(String cmd, Command command) {
        commands.put(cmd, command);
    }

    /** Sends {"cmd", "data"} to every open connection of this user. */
    public void send(String phone, String cmd, Object data) {
        JsonObject message = new JsonObject();
        message.addProperty("cmd", cmd);
        message.add("data", data == null ? JsonNull.INSTANCE : StubServer.GSON.toJsonTree(data));
        for (WebSocket conn : socket.getConnections()) {
            if (phone.equals(conn.getAttachment()) && conn.isOpen()) {
                conn.send(message.toString());
            }
        }
    }

    void start(int port) {
        CountDownLatch started = new CountDownLatch(1);
        socket = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                    ClientHandshake request) throws InvalidDataException {
                String phone = server.tokens.get(request.getFieldValue("access-token"));
                if (phone == null || !"/websocket".equals(request.getResourceDescriptor())) {
                    throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "请先登录");
                }
                conn.setAttachment(phone);
                return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String text) {
                try {
                    JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                    Command command = commands.get(message.get("cmd").getAsString());
                    JsonElement data = message.get("data");
                    if (command != null) {
                        command.handle(conn.getAttachment(), data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        socket.setReuseAddr(true);
        socket.start();
        try {
            if (!started.await(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the websocket could not listen on port " + port);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void stop() {
        try {
            socket.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
