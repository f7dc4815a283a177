/*
 * Drives the real dialog against a local RoomServer. Each test starts MainActivity, clicks its
 * buttons and idles the main looper while replies arrive. A second WatchEngine acts as the other
 * room member. Helpers read texts, member rows and avatar resources from the shown dialog.
 */
package com.rensanix.android.tv.lvdou.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.*;
import static org.robolectric.shadows.ShadowToast.*;

import android.app.Dialog;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.rensanix.android.tv.*;
import com.rensanix.android.tv.databinding.ItemWatchMemberBinding;
import com.rensanix.android.tv.lvdou.WatchEngine;
import java.util.function.BooleanSupplier;
import okhttp3.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import roomserver.RoomServer;

@RunWith(RobolectricTestRunner.class)
public class WatchTogetherDialogTest {
    final WatchEngine peer = new WatchEngine();
    MainActivity a;
    Dialog d;

    static {
        // The server is started once per class, and the property makes every WatchEngine join
        // connect to this port.
        new RoomServer(18765).start();
        System.setProperty("watch.server", "ws://localhost:18765");
    }

    @Before
    public void launch() {
        // The engine is a singleton kept across tests, so the previous room is left first.
        WatchEngine.get().leave();
        a = Robolectric.setupActivity(MainActivity.class);
        d = getLatestDialog();
    }

    static void until(BooleanSupplier c) throws Exception {
        // Polls up to 1000 times at 20 ms, about 20 s in all, idling the looper so posted socket
        // replies get applied.
        for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(c.getAsBoolean());
    }

    String text(int id) {
        return "" + ((TextView) d.findViewById(id)).getText();
    }

    boolean createShown() {
        return d.findViewById(R.id.watch_create_group).isShown();
    }

    void click(int id) {
        d.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    void join(String code) throws Exception {
        click(R.id.watch_join_entry);
        var p = (AlertDialog) getLatestDialog();
        ((EditText) p.getCurrentFocus()).setText(code);
        p.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !getLatestDialog().isShowing());
    }

    void joinPeerRoom() throws Exception {
        // A null callback is allowed: the peer has no listener, so its replies only set its room.
        peer.create(null);
        until(peer::inRoom);
        join(peer.getRoomId());
        assertTrue(text(R.id.watch_hint).startsWith("跟随房主"));
    }

    ItemWatchMemberBinding member(int i) {
        RecyclerView rv = d.findViewById(R.id.watch_members);
        return ((WatchTogetherDialog.MemberHolder) rv.findViewHolderForAdapterPosition(i)).binding;
    }

    int icon(int i) {
        var icon = member(i).wmAvatar.getDrawable();
        // Robolectric reports the resource id a drawable came from, or -1 when it was not made
        // from one.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void openCreateAndSeeMembers() throws Exception {
        // The dialog window is sized to 86% of the screen width.
        assertEquals((int) (a.getResources().getDisplayMetrics().widthPixels * 0.86f), d.getWindow().getAttributes().width);
        assertTrue(createShown());
        click(R.id.watch_create_cur);
        until(() -> text(R.id.watch_member_count).equals("在线 1 人"));
        assertEquals(WatchEngine.get().getRoomId() + "你正在主持", text(R.id.watch_room_id) + text(R.id.watch_hint).substring(0, 5));
        var s = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://localhost:18765").build(), new WebSocketListener() {});
        var avatar = new java.io.File("src/main/res/drawable/ic_watch_together.png").toURI();
        s.send("{op:'join',room:'" + WatchEngine.get().getRoomId() + "',userId:9,avatar:'" + avatar + "'}");
        until(() -> text(R.id.watch_member_count).equals("在线 2 人") && member(1) != null);
        var other = member(1);
        // Expected value: the host's name, its tag visibility 0 (VISIBLE), the joiner's name, then
        // its tag visibility 8 (GONE).
        assertEquals("影迷0影迷98", "" + member(0).wmName.getText() + member(0).wmHostTag.getVisibility() + other.wmName.getText()
                + other.wmHostTag.getVisibility());
        assertEquals(R.drawable.ic_watch_together, icon(0));
        until(() -> icon(1) == -1); // Glide's
        // Cancelling drops the raw socket, so the server marks that member offline and the row is
        // dimmed.
        s.cancel();
        until(() -> member(1).wmName.getAlpha() == 0.45f);
    }

    @Test
    public void joinLeaveCloseAndDismiss() throws Exception {
        join("123");
        assertEquals("房间号至少 4 位", getTextOfLatestToast());
        join("0123");
        assertEquals("房间 0123 不存在", getTextOfLatestToast());
        // Counts every dialog shown so far: the main one, the two join prompts and the loading
        // dialog.
        assertEquals(4, getShownDialogs().size()); // with the loading view
        assertTrue(createShown());
        joinPeerRoom();
        click(R.id.watch_leave);
        assertTrue(createShown() && getTextOfLatestToast().equals("已退出房间"));
        joinPeerRoom();
        var w = WatchTogetherDialog.create(a, a);
        w.dismiss();
        WatchEngine.get().setListener(w);
        w.show();
        d = getLatestDialog();
        w.dismiss();
        peer.leave();
        until(() -> !WatchEngine.get().inRoom());
        // After the host leaves, the dismissed dialog stays hidden, its member count text is
        // empty, and the latest toast reads as after leaving.
        assertEquals("false 已退出房间", d.isShowing() + text(R.id.watch_member_count) + " " + getTextOfLatestToast());
        launch();
        joinPeerRoom();
        peer.leave();
        // When the host leaves, the server closes the room for every member.
        until(() -> "房主已结束一起看".equals(getTextOfLatestToast()));
        assertTrue(createShown());
    }
}
