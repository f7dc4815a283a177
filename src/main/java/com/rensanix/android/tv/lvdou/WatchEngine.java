/*
 * Keeps one room session over a WebSocket. A create or join opens a fresh socket and sends the
 * request, and replies are handed to the main thread. A "state" reply records the room, and any
 * other reply ends the session. The first reply goes to the one-shot callback given with the
 * request, while the Listener gets later states, a close or an error.
 */
package com.rensanix.android.tv.lvdou;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.*;
import java.util.function.BiConsumer;

import okhttp3.*;

/** Client of the room server, whose address is the system property watch.server. */
public class WatchEngine extends WebSocketListener {
    public interface Listener {
        void onRoomState(RoomState state);
        void onError(String msg);
        void onClosed(String reason);
    }

    public static class RoomState {
        public List<Member> members;
        String op, room, msg;
    }

    public static class Member {
        public int userId;
        public String nickname, avatar, role;
        public boolean online;
    }

    private static final WatchEngine INSTANCE = new WatchEngine();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private Map<String, Object> me = Map.of();
    private Listener listener;
    private WebSocket ws;
    private BiConsumer<RoomState, String> pending; // takes (state, null) or (null, reason)
    private String roomId;
    private boolean hosting;

    public static WatchEngine get() { return INSTANCE; }

    public void setup(int userId, String nickname, String avatar) {
        // Map.of rejects null, so nickname and avatar must be non-null, and this map is copied
        // into every request.
        me = Map.of("userId", userId, "nickname", nickname, "avatar", avatar);
    }

    public void setListener(Listener listener) { this.listener = listener; }

    public void create(BiConsumer<RoomState, String> callback) { join(null, callback); }

    public void join(String code, BiConsumer<RoomState, String> callback) {
        // Leaving first drops the old socket, so its late replies fail the socket check in
        // onMessage.
        leave();
        // The HashMap copy is needed because Map.of is immutable and refuses the null room of a
        // create.
        Map<String, Object> m = new HashMap<>(me);
        m.put("op", code == null ? "create" : "join");
        m.put("room", code);
        pending = callback;
        hosting = code == null;
        ws = client.newWebSocket(new Request.Builder().url(System.getProperty("watch.server", "ws://localhost:8765")).build(), this);
        ws.send(gson.toJson(m));
    }

    public void leave() {
        if (ws != null && ws.send("{\"op\":\"leave\"}")) ws.close(1000, null);
        ws = null;
        pending = null;
        roomId = null;
    }

    public boolean inRoom() { return roomId != null; }

    public String getRoomId() { return roomId; }

    public boolean isHosting() { return hosting; }

    @Override
    public void onMessage(WebSocket socket, String text) {
        // This runs on OkHttp's reader thread, and posting moves every state change to the main
        // looper.
        main.post(() -> {
            if (socket != ws) return;
            RoomState m = gson.fromJson(text, RoomState.class);
            BiConsumer<RoomState, String> cb = pending;
            pending = null;
            if ("state".equals(m.op)) roomId = m.room;
            else leave();
            // Example: joining a missing room gives an error reply, so leave() clears roomId and
            // the callback gets (null, message), while the listener is skipped.
            if (cb != null) cb.accept(inRoom() ? m : null, m.msg);
            if (listener == null) return;
            if (inRoom()) listener.onRoomState(m);
            else if (cb == null && "closed".equals(m.op)) listener.onClosed(m.msg);
            else if (cb == null) listener.onError(m.msg);
        });
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        // Gson parses this single-quoted text because it reads leniently, and the normal error
        // path then applies.
        onMessage(socket, "{op:'error',msg:'连接失败'}");
    }
}
