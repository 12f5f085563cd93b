package com.selvimex.entityactivity.common;

/**
 * One row of an entity's activity timeline, read from the master_* attributes of a search result.
 */
public class EntityActivitySearchFields {

    private String entityTypeId;
    private String activityType;
    private String activityTypeDesc;
    private String createdBy;
    private String createdDate;
    private String createdTime;
    private String createdDateTime;
    private String latestComments;
    private String subTypeName;
    private String master_LatestAttachmentName;
    private String master_Notification_NotificationFrom;
    private String master_Extn01DateTime;
    private String master_Extn01Code;
    private String master_Extn03Value;
    private String master_ParticipantHotSpots;
    private String master_Participants;
    private String master_SubType;

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityTypeDesc() {
        return activityTypeDesc;
    }

    public void setActivityTypeDesc(String activityTypeDesc) {
        this.activityTypeDesc = activityTypeDesc;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getLatestComments() {
        return latestComments;
    }

    public void setLatestComments(String latestComments) {
        this.latestComments = latestComments;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }

    public String getMaster_LatestAttachmentName() {
        return master_LatestAttachmentName;
    }

    public void setMaster_LatestAttachmentName(String master_LatestAttachmentName) {
        this.master_LatestAttachmentName = master_LatestAttachmentName;
    }

    public String getMaster_Notification_NotificationFrom() {
        return master_Notification_NotificationFrom;
    }

    public void setMaster_Notification_NotificationFrom(String master_Notification_NotificationFrom) {
        this.master_Notification_NotificationFrom = master_Notification_NotificationFrom;
    }

    public String getMaster_Extn01DateTime() {
        return master_Extn01DateTime;
    }

    public void setMaster_Extn01DateTime(String master_Extn01DateTime) {
        this.master_Extn01DateTime = master_Extn01DateTime;
    }

    public String getMaster_Extn01Code() {
        return master_Extn01Code;
    }

    public void setMaster_Extn01Code(String master_Extn01Code) {
        this.master_Extn01Code = master_Extn01Code;
    }

    public String getMaster_Extn03Value() {
        return master_Extn03Value;
    }

    public void setMaster_Extn03Value(String master_Extn03Value) {
        this.master_Extn03Value = master_Extn03Value;
    }

    public String getMaster_ParticipantHotSpots() {
        return master_ParticipantHotSpots;
    }

    public void setMaster_ParticipantHotSpots(String master_ParticipantHotSpots) {
        this.master_ParticipantHotSpots = master_ParticipantHotSpots;
    }

    public String getMaster_Participants() {
        return master_Participants;
    }

    public void setMaster_Participants(String master_Participants) {
        this.master_Participants = master_Participants;
    }

    public String getMaster_SubType() {
        return master_SubType;
    }

    public void setMaster_SubType(String master_SubType) {
        this.master_SubType = master_SubType;
    }
}
