/*
 * Called when a group tile is tapped, with its adapter position and its group.
 */
package com.drateza.mucore.main;

import com.drateza.mucore.api.KMuGroup;

public interface GroupClickListener {
    public void onGroupClicked(int pos, KMuGroup group);
}
