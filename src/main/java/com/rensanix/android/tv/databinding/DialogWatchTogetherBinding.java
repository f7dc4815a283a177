/*
 * Binds the dialog_watch_together layout: inflate builds the view tree, and the constructor
 * resolves each named child once by id, so callers use the public fields instead of looking views
 * up again.
 */
package com.rensanix.android.tv.databinding;

import android.view.LayoutInflater;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.rensanix.android.tv.R;

public final class DialogWatchTogetherBinding {
    private final LinearLayout rootView;
    public final Button watchCreateCur, watchJoinEntry, watchLeave;
    public final LinearLayout watchCreateGroup, watchRoomGroup;
    public final TextView watchRoomId, watchHint, watchMemberCount;
    public final RecyclerView watchMembers;

    /**
     * findViewById gives null for an id the layout lacks, so a field can be null without any error
     * here.
     */
    private DialogWatchTogetherBinding(LinearLayout rootView) {
        this.rootView = rootView;
        watchCreateCur = rootView.findViewById(R.id.watch_create_cur);
        watchJoinEntry = rootView.findViewById(R.id.watch_join_entry);
        watchLeave = rootView.findViewById(R.id.watch_leave);
        watchCreateGroup = rootView.findViewById(R.id.watch_create_group);
        watchRoomGroup = rootView.findViewById(R.id.watch_room_group);
        watchRoomId = rootView.findViewById(R.id.watch_room_id);
        watchHint = rootView.findViewById(R.id.watch_hint);
        watchMemberCount = rootView.findViewById(R.id.watch_member_count);
        watchMembers = rootView.findViewById(R.id.watch_members);
    }

    public LinearLayout getRoot() { return rootView; }

    public static DialogWatchTogetherBinding inflate(LayoutInflater inflater) {
        // The cast needs the layout root to be a LinearLayout, and inflating with a null parent
        // gives the root no LayoutParams from its layout_ attributes.
        return new DialogWatchTogetherBinding((LinearLayout) inflater.inflate(R.layout.dialog_watch_together, null, false));
    }
}
