package com.selvimex.actions;

import android.content.Context;

import com.selvimex.domain.clientmeta.ClientMeta;
import com.selvimex.domain.clientmeta.ClientMetaAttribute;
import com.selvimex.syncengine.SyncHandler;

/**
 * Which inboxes the tenant offers on mobile, from the synced client meta: an inbox (code such as
 * "INBOX-SO") is enabled when the client meta holds it and its active "isMobileEnabled" attribute,
 * if any, is not false.
 */
public class ActionsHelper {

    private static ActionsHelper instance = new ActionsHelper();

    private ActionsHelper() {
    }

    public static ActionsHelper getInstance() {
        return instance;
    }

    public boolean isInboxEnabled(Context context, String inboxCode) {
        ClientMeta clientMeta = SyncHandler.getInstance().getSBClientMetaData(context, inboxCode);
        if (clientMeta == null) {
            return false;
        }
        if (clientMeta.getAttributes() != null) {
            for (ClientMetaAttribute attribute : clientMeta.getAttributes()) {
                if (attribute != null && "isMobileEnabled".equalsIgnoreCase(attribute.getCode())
                        && "Y".equalsIgnoreCase(attribute.getIsActive())) {
                    return !"false".equalsIgnoreCase(attribute.getValue());
                }
            }
        }
        return true;
    }
}
