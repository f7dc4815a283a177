/*
 * Stand-in for the room server, which can't be had here. In: {"op":"create"|"join"|"leave","room",
 * "userId","nickname","avatar"}. Out: {"op":"state","room","members":[{"userId","nickname","avatar",
 * "role":"host"|"member","online"}]} to the room on each change, {"op":"error"|"closed","msg"}.
 */
package roomserver;

import com.google.gson.*;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.*;

public class RoomServer extends WebSocketServer {
    private final Map<String, Map<WebSocket, JsonObject>> rooms = new HashMap<>();

    public RoomServer(int port) {
        super(new InetSocketAddress("localhost", port));
        setReuseAddr(true);
    }

    public static void main(String[] args) {
        new RoomServer(Integer.parseInt(args[0])).start();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject m = new Gson().fromJson(text, JsonObject.class);
        String op = m.remove("op").getAsString(), room = conn.getAttachment();
        if (op.equals("leave")) {
            conn.setAttachment(null);
            if (room == null || rooms.get(room).remove(conn).get("role").getAsString().equals("member")) push(room);
            else for (WebSocket c : rooms.remove(room).keySet()) {
                c.setAttachment(null);
                if (c.isOpen()) c.send("{\"op\":\"closed\",\"msg\":\"房主已结束一起看\"}");
            }
            return;
        }
        if (op.equals("create")) {
            do room = String.valueOf(1000 + new Random().nextInt(999000)); while (rooms.containsKey(room));
            rooms.put(room, new LinkedHashMap<>());
        } else if (!rooms.containsKey(room = m.remove("room").getAsString())) {
            conn.send("{\"op\":\"error\",\"msg\":\"房间 " + room + " 不存在\"}");
            return;
        }
        m.addProperty("role", op.equals("create") ? "host" : "member");
        m.addProperty("online", true);
        rooms.get(room).put(conn, m);
        conn.setAttachment(room);
        push(room);
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String room = conn.getAttachment();
        if (room != null) rooms.get(room).get(conn).addProperty("online", false);
        push(room);
    }

    private void push(String room) {
        if (room == null) return;
        String state = new Gson().toJson(Map.of("op", "state", "room", room, "members", rooms.get(room).values()));
        for (WebSocket c : rooms.get(room).keySet()) if (c.isOpen()) c.send(state);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {}

    @Override
    public void onError(WebSocket conn, Exception ex) {}

    @Override
    public void onStart() {}
}
