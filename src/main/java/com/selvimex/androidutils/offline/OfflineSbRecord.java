package com.selvimex.androidutils.offline;

import java.util.ArrayList;

import models.CardItem;

/**
 * One smart-blox of offline_sb_downloads.json: its source name (e.g. SB_SERVICE_ORDER) and the
 * card items that map record fields to card rows.
 */
public class OfflineSbRecord {

    private String sbSrcName;
    private ArrayList<CardItem> cardItems;

    public String getSbSrcName() {
        return sbSrcName;
    }

    public ArrayList<CardItem> getCardItems() {
        return cardItems;
    }
}
