package com.selvimex.common;

import java.util.ArrayList;

/**
 * The list of offline_sb_list.json: the smart-blox whose records can be kept offline.
 */
public class OfflineSbListObj {

    private ArrayList<OfflineSB> offlineSbList;

    public ArrayList<OfflineSB> getOfflineSbList() {
        return offlineSbList;
    }
}
