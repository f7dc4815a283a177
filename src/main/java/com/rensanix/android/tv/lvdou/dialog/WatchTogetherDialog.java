/*
 * Drives the watch-together popup, which joins or creates a synchronized viewing room. While the
 * WatchEngine singleton reports no room, it shows a create button and a join-by-room-number entry;
 * inside a room, it shows the room number, a hint that depends on whether this user hosts, a
 * member grid and a leave button. Creating a room is handed entirely to the Host, while joining
 * and leaving go through WatchEngine first and then notify the Host. show() must run before
 * refreshMode or updateMembers have any effect, because both return early while the binding is
 * null.
 */
package com.rensanix.android.tv.lvdou.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rensanix.android.tv.R;
import com.rensanix.android.tv.databinding.DialogWatchTogetherBinding;
import com.rensanix.android.tv.databinding.ItemWatchMemberBinding;
import com.rensanix.android.tv.lvdou.HawkUser;
import com.rensanix.android.tv.lvdou.WatchEngine;
import com.rensanix.android.tv.lvdou.bean.AdmUser;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.UiHelper;

/**
 * 一起看（同步观影）二级弹窗：无房间时展示「创建当前片」+ 加入房间入口；
 * 有房间时切换为成员网格 + 离开房间。加入只靠房间号。
 */
public class WatchTogetherDialog implements WatchEngine.Listener {

    /**
     * Callbacks into the owning screen; each receives this dialog so the host can call refreshMode
     * or updateMembers on it later, and every call site skips the call when host is null.
     */
    public interface Host {
        /** 用户点了「创建一起看」——host 应带上当前片/进度/选集开房。fromCollapse 暂恒 false。 */
        void onWatchCreate(boolean fromCollapse, WatchTogetherDialog self);
        /** 加入成功 */
        void onWatchJoined(WatchEngine.RoomState state, WatchTogetherDialog self);
        /** 退出房间 */
        void onWatchLeft(WatchTogetherDialog self);
    }

    private final Activity activity;
    private final Host host;

    private Dialog dialog;
    private DialogWatchTogetherBinding b;
    /**
     * Backing list read by MemberAdapter; updateMembers replaces its whole content, so the adapter
     * never holds its own copy.
     */
    private final List<WatchEngine.Member> members = new ArrayList<>();
    private MemberAdapter adapter;

    /**
     * Nothing is built here; the window, binding and adapter are created only in show().
     */
    private WatchTogetherDialog(Activity activity, Host host) {
        this.activity = activity;
        this.host = host;
    }

    public static WatchTogetherDialog create(Activity activity, Host host) {
        return new WatchTogetherDialog(activity, host);
    }

    /** 当前登录用户（房间成员身份）——未登录给 0/默认名。 */
    private int userId() {
        // Falls back to 0 when no user info is stored or reading it throws, so the room identity
        // is never left unset.
        try {
            AdmUser.DataBean.UserinfoBean ui = HawkUser.userInfo();
            return ui != null ? ui.getId() : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Without user info the name is the plain default; with an empty nickname the user id is
     * appended, e.g. id 42 gives "影迷42".
     */
    private String nick() {
        try {
            AdmUser.DataBean.UserinfoBean ui = HawkUser.userInfo();
            if (ui == null) return "影迷";
            String nick = ui.getNickname();
            return (nick != null && !nick.isEmpty()) ? nick : "影迷" + ui.getId();
        } catch (Exception ignored) {
            return "影迷";
        }
    }

    private String avatar() {
        try {
            AdmUser.DataBean.UserinfoBean ui = HawkUser.userInfo();
            return (ui != null && ui.getAvatar() != null) ? ui.getAvatar() : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Each call builds a fresh Dialog and binding, replacing the previous ones.
     */
    public void show() {
        dialog = new Dialog(activity);
        b = DialogWatchTogetherBinding.inflate(activity.getLayoutInflater());
        dialog.setContentView(b.getRoot());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window takes 86% of the screen width, e.g. 1920 px becomes 1651 px after truncation.
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.86f);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setDimAmount(0.35f);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Listeners and the grid are wired before refreshMode picks which group is visible, and
        // both happen before the window appears.
        initViews();
        refreshMode();

        dialog.show();
        // The identity is read again on every show, so a login change since the last show is
        // picked up.
        WatchEngine.get().setup(userId(), nick(), avatar());
    }

    private void initViews() {
        b.watchCreateCur.setOnClickListener(v -> {
            if (host != null) host.onWatchCreate(false, this);
        });
        b.watchJoinEntry.setOnClickListener(v -> onJoinClick());
        b.watchLeave.setOnClickListener(v -> onLeave());
        adapter = new MemberAdapter();
        // The member grid is four columns wide.
        b.watchMembers.setLayoutManager(new GridLayoutManager(activity, 4));
        b.watchMembers.setAdapter(adapter);
    }

    /** 有房间 → 成员模式；无房间 → 未进入模式 */
    public void refreshMode() {
        // Before show() there is no binding, so this call does nothing.
        if (b == null) return;
        boolean joined = WatchEngine.get().inRoom();
        b.watchCreateGroup.setVisibility(joined ? View.GONE : View.VISIBLE);
        b.watchRoomGroup.setVisibility(joined ? View.VISIBLE : View.GONE);
        b.watchLeave.setVisibility(joined ? View.VISIBLE : View.GONE);
        if (joined) {
            b.watchRoomId.setText(WatchEngine.get().getRoomId());
            b.watchHint.setText(WatchEngine.get().isHosting() ? "你正在主持，你的播放进度会同步给大家" : "跟随房主同步播放，进度由房主控制");
        }
    }

    /**
     * 按传入的成员列表刷新网格。
     */
    public void updateMembers(List<WatchEngine.Member> list) {
        // A null list clears the grid, and the count then reads 0.
        if (b == null) return;
        members.clear();
        if (list != null) members.addAll(list);
        b.watchMemberCount.setText("在线 " + members.size() + " 人");
        // Rebinds every cell, since the list is replaced rather than patched.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onRoomState(WatchEngine.RoomState state) {
        // Engine callbacks are moved onto the UI thread and dropped when the dialog was never
        // shown or is already hidden.
        activity.runOnUiThread(() -> {
            if (dialog == null || !dialog.isShowing()) return;
            refreshMode();
            updateMembers(state.members);
        });
    }

    /**
     * Errors from the engine are not shown here; join failures arrive through the join callback
     * instead.
     */
    @Override
    public void onError(String msg) {
    }

    @Override
    public void onClosed(String reason) {
        activity.runOnUiThread(() -> {
            if (dialog == null || !dialog.isShowing()) return;
            // The close reason is shown as a toast, then the layout falls back to the not-in-room
            // mode if the engine no longer reports a room.
            UiHelper.showToast(reason);
            refreshMode();
        });
    }

    // ---- 加入：输入房间号 ----

    private void onJoinClick() {
        final EditText et = new EditText(activity);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setMaxLines(1);
        et.setHint("请输入 4-6 位房间号");
        // 16 dp converted to pixels, e.g. at density 2.0 this gives 32 px of side padding and 16
        // px top and bottom.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        et.setPadding(pad, pad / 2, pad, pad / 2);

        new MaterialAlertDialogBuilder(activity)
                .setTitle("加入房间")
                .setView(et)
                .setPositiveButton("加入", (d, w) -> {
                    String code = et.getText().toString().trim();
                    // Only a lower bound is checked here; the field accepts digits only, and the
                    // entered text is trimmed first.
                    if (code.length() < 4) {
                        UiHelper.showToast("房间号至少 4 位");
                        return;
                    }
                    doJoin(code);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void doJoin(String code) {
        UiHelper.showLoading(activity);
        // The loading indicator is hidden on both outcomes; a null state means failure, with a
        // generic message when errMsg is null.
        WatchEngine.get().join(code, (state, errMsg) -> {
            UiHelper.hideLoading();
            if (state == null) {
                UiHelper.showToast(errMsg != null ? errMsg : "加入失败");
                return;
            }
            // On success the host gets the room state first, then the layout switches to member
            // mode.
            if (host != null) host.onWatchJoined(state, this);
            refreshMode();
        });
    }

    private void onLeave() {
        // The engine leaves first, then the host is told, then the layout is refreshed from the
        // engine's new state.
        WatchEngine.get().leave();
        if (host != null) host.onWatchLeft(this);
        refreshMode();
        UiHelper.showToast("已退出房间");
    }


    /**
     * Can be called before show() or after the window is gone; any exception from dismissing is
     * swallowed.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    // ---- 成员网格 ----

    private class MemberAdapter extends RecyclerView.Adapter<MemberHolder> {
        @NonNull
        @Override
        public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MemberHolder(ItemWatchMemberBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
            WatchEngine.Member m = members.get(position);
            // A missing or empty nickname falls back to the default name plus the member's user
            // id.
            String name = m.nickname != null && !m.nickname.isEmpty() ? m.nickname : ("影迷" + m.userId);
            holder.binding.wmName.setText(name);
            // 离线成员淡化，房主徽标显示与否
            holder.binding.wmName.setAlpha(m.online ? 1f : 0.45f);
            // The badge shows only when role equals "host"; a null role hides it without throwing.
            holder.binding.wmHostTag.setVisibility("host".equals(m.role) ? View.VISIBLE : View.GONE);
            try {
                ImageView iv = holder.binding.wmAvatar;
                // Avatar strings of 8 characters or fewer, including empty ones, get the bundled
                // icon; longer ones load through Glide, cropped to a circle and tied to the
                // activity's lifecycle.
                if (m.avatar == null || m.avatar.length() <= 8) {
                    iv.setImageResource(R.drawable.ic_watch_together);
                } else {
                    Glide.with(activity).load(m.avatar).circleCrop().into(iv);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }

    /**
     * Holds the inflated item binding so onBindViewHolder reaches the name, badge and avatar views
     * without lookups.
     */
    public static class MemberHolder extends RecyclerView.ViewHolder {
        final ItemWatchMemberBinding binding;

        public MemberHolder(ItemWatchMemberBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
