package com.selvimex.channelconnect.common;

/**
 * Told when an action is chosen on a technician job card: the job's record id, the action and the
 * job's status.
 */
public interface OnTechJobMenuClickLisetner {
    void onMenuClick(String itemId, String action, String status);
}
