package com.selvimex.offlinedataapi;

/**
 * Codes of what was done with a record kept among the recent records.
 */
public class OfflineDataConstants {

    public enum ACTION_ENUM {
        ACTION_VIEW("VIEW");

        private final String actionCode;

        ACTION_ENUM(String actionCode) {
            this.actionCode = actionCode;
        }

        public String getActionCode() {
            return actionCode;
        }
    }
}
