/*
 * Groups app-wide state in one Lombok @Data bean with generated accessors: the auth token and base
 * URL, shipment and carrier ids, tracking, rest and login start times, location queues and
 * intervals, and flags for prompts already shown.
 */
package com.bridetro.convoy.android.phone.model;

import java.util.Date;

import lombok.Data;

@Data
public class Preferences {

    private int lastStatusType;
    private boolean didSetCalendar;
    public String authToken;
    private String baseUrl;
    private Date trackingStartTime;
    private Date restStartTime;
    private Date loginStartTime;
    private boolean askedUserToUploadPod;
    private boolean askedUserToComplete;
    private boolean presentedOpeningMessage;
    private String shipmentId;
    private String motorCarrierId;
    public String tenFourLocationQueue;
    public String googleLocationQueue;
    private String renderedGoogleLocations;
    private long locationUpdateInterval;
    private long locationPostInterval;
    private float displacement;
    private boolean resting;
    public boolean isQueueShowing;
    public boolean isEditMode;
    private long verifyTrackingTime;
    private String trackingProblemMessage;
    private String trackingFailureMessage;
    /**
     * Lombok drops the is prefix on boolean fields, so the accessors are isTrackingProblem() and
     * setTrackingProblem().
     */
    private boolean isTrackingProblem;

}
