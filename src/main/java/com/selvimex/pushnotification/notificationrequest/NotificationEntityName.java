package com.selvimex.pushnotification.notificationrequest;

/**
 * Body of the notification count request: the search entity whose unread notifications are
 * counted (entity_names.properties NotificationWQResultsCount).
 */
public class NotificationEntityName {

    private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
