/*
 * Binds one member row of item_watch_member, resolving the avatar, name and host tag views once at
 * construction.
 */
package com.rensanix.android.tv.databinding;

import android.view.*;
import android.widget.*;

import com.rensanix.android.tv.R;

public final class ItemWatchMemberBinding {
    private final LinearLayout rootView;
    public final ImageView wmAvatar;
    public final TextView wmName, wmHostTag;

    private ItemWatchMemberBinding(LinearLayout rootView) {
        this.rootView = rootView;
        wmAvatar = rootView.findViewById(R.id.wm_avatar);
        wmName = rootView.findViewById(R.id.wm_name);
        wmHostTag = rootView.findViewById(R.id.wm_host_tag);
    }

    public LinearLayout getRoot() { return rootView; }

    public static ItemWatchMemberBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Binding works only with attach false, because with true LayoutInflater returns parent,
        // so the cast and lookups would target the parent instead of the row.
        return new ItemWatchMemberBinding((LinearLayout) inflater.inflate(R.layout.item_watch_member, parent, attach));
    }
}
