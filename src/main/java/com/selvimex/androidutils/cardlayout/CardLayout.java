package com.selvimex.androidutils.cardlayout;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selvimex.androidutils.R;
import com.selvimex.domain.branding.MZGlobalSearchCardBrandProperties;
import com.selvimex.domain.globalsearch.SearchCardData;

import java.util.List;
import java.util.Map;

import models.GenericInboxCardItem;
import models.GenericInboxCardObj;

/**
 * Draws the card of one inbox or search result: the header values in bold (the offline download
 * state as the download icon), the body as "label: value" rows, the footer items as the card's
 * actions, then the record's status line. A severity
 * (0-5) colours the status line like the error list does.
 */
public class CardLayout {
    private static final String HEADER = "header";
    private static final String BODY = "body";
    private static final String FOOTER = "footer";

    public LinearLayout getCardLayout(AppCompatActivity activity, SearchCardData data, MZGlobalSearchCardBrandProperties brandProperties, String status) {
        return getCardLayout(activity, data, brandProperties, status, status == null, -1);
    }

    public LinearLayout getCardLayout(AppCompatActivity activity, SearchCardData data, MZGlobalSearchCardBrandProperties brandProperties,
                                      String status, boolean hideStatusLine, int severity) {
        LinearLayout card = newCard(activity);
        Map<String, Map<String, String>> cardData = data != null ? data.getCardData() : null;
        if (cardData != null) {
            addValues(activity, card, cardData.get(HEADER), true, false);
            addValues(activity, card, cardData.get(BODY), false, true);
            addActions(activity, card, cardData.get(FOOTER), status);
        }
        if (!hideStatusLine && status != null) {
            TextView statusText = new TextView(activity);
            statusText.setText(status);
            statusText.setTypeface(null, Typeface.BOLD);
            if (severity >= 0 && severity <= 5) {
                int[] colors = {R.color.error_severity_0_color, R.color.error_severity_1_color, R.color.error_severity_2_color,
                        R.color.error_severity_3_color, R.color.error_severity_4_color, R.color.error_severity_5_color};
                statusText.setTextColor(ContextCompat.getColor(activity, colors[severity]));
            }
            card.addView(statusText);
        }
        return card;
    }

    /**
     * The card of an inbox using the new card format: its header, body and footer items.
     */
    public LinearLayout getNewInboxCard(AppCompatActivity activity, GenericInboxCardObj inboxCard) {
        LinearLayout card = newCard(activity);
        addItems(activity, card, inboxCard.getHeaderList(), true);
        addItems(activity, card, inboxCard.getBodyList(), false);
        addItems(activity, card, inboxCard.getFooterList(), false);
        return card;
    }

    private LinearLayout newCard(AppCompatActivity activity) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(24, 16, 24, 16);
        card.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return card;
    }

    private void addValues(AppCompatActivity activity, LinearLayout card, Map<String, String> values, boolean bold, boolean withLabels) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() == null || "SyncReady".equals(entry.getKey())) {
                continue;
            }
            if ("master_Download_Offline".equals(entry.getKey())) {
                addDownloadIcon(activity, card, Boolean.parseBoolean(entry.getValue()));
                continue;
            }
            TextView text = new TextView(activity);
            text.setText(withLabels && entry.getKey() != null ? entry.getKey() + ": " + entry.getValue() : entry.getValue());
            if (bold) {
                text.setTypeface(null, Typeface.BOLD);
            }
            card.addView(text);
        }
    }

    /**
     * The record's offline download state (the adapters' master_Download_Offline and SyncReady
     * flags) is no text line: it is the download icon, done or not, with the progress the
     * adapters show while a download runs.
     */
    private void addDownloadIcon(AppCompatActivity activity, LinearLayout card, boolean downloaded) {
        TextView icon = new TextView(activity);
        icon.setId(R.id.card_offline_download_icon);
        icon.setText(downloaded ? R.string.ICON_DOWNLOAD_DONE : R.string.ICON_DOWNLOAD);
        if (downloaded) {
            icon.setTextColor(ContextCompat.getColor(activity, R.color.download_complete));
        }
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
        progress.setId(R.id.card_offline_download_progress);
        progress.setVisibility(View.INVISIBLE);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(icon);
        row.addView(progress);
        card.addView(row);
    }

    /**
     * Each footer item is an action of the card (the inbox's "Activity", "print pdf"): it shows its
     * label, which is also its tag (the action type), and carries its value (the record's id) and
     * the record's status in the tags the inbox's action listener reads. The first two take the
     * ids the inbox adapter gives its two action listeners.
     */
    private void addActions(AppCompatActivity activity, LinearLayout card, Map<String, String> actions, String status) {
        if (actions == null || actions.isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int[] ids = {R.id.new_card_footer_action1, R.id.new_card_footer_action2};
        int index = 0;
        for (Map.Entry<String, String> entry : actions.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            TextView action = new TextView(activity);
            action.setText(entry.getKey());
            action.setPadding(0, 8, 32, 8);
            action.setTextColor(ContextCompat.getColor(activity, R.color.CC_selected_tab_Color));
            if (index < ids.length) {
                action.setId(ids[index]);
            }
            index++;
            action.setTag(entry.getKey());
            action.setTag(R.id.new_card_footer_action1, entry.getValue());
            action.setTag(R.id.new_card_footer_action2, status);
            row.addView(action);
        }
        card.addView(row);
    }

    private void addItems(AppCompatActivity activity, LinearLayout card, List<List<GenericInboxCardItem>> groups, boolean bold) {
        if (groups == null) {
            return;
        }
        for (List<GenericInboxCardItem> items : groups) {
            if (items == null) {
                continue;
            }
            for (GenericInboxCardItem item : items) {
                if (item == null || item.getValue() == null) {
                    continue;
                }
                TextView text = new TextView(activity);
                text.setText(item.getLabel() != null && !bold ? item.getLabel() + ": " + item.getValue() : item.getValue());
                if (bold) {
                    text.setTypeface(null, Typeface.BOLD);
                }
                text.setVisibility(View.VISIBLE);
                card.addView(text);
            }
        }
    }
}
