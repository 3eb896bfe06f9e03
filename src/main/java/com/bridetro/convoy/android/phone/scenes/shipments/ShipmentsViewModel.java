/*
 * Holds one shipment's display data, copied field by field from a ShipmentQueueModel when
 * constructed and changeable afterward through plain getters and setters. The adapter reads these
 * values to fill a list row, sets the public DisplayShipperName flag while grouping, and sorts
 * models with compareTo, which orders them by shipper name. Implementing Serializable lets
 * instances be written with Java serialization.
 */
package com.bridetro.convoy.android.phone.scenes.shipments;

import java.io.Serializable;

public class ShipmentsViewModel implements Serializable, Comparable<ShipmentsViewModel> {

    /**
     * Any of these strings may be null; the adapter treats null, and for shipper and trailer also
     * the text "null", as missing.
     */
    private String ShipperName, FreightProviderReferenceNumber, TenFourLicensePlate,
            FreightHaulerIdentifier, ShipmentStatus, PickupDate, PickupStartTime, PickupEndTime,
            PickupAddressLine1, PickupAddressLine2, PickupCity, PickupStateCode,
            DestinationAddressLine1, DestinationAddressLine2,
            DestinationCity, DestinationStateCode,
            TractorID, TrailerID;

    private int NumberOfStops;
    /**
     * The three tracking flags are copied independently and nothing here keeps them exclusive; the
     * adapter reads PreviouslyTracked to pick the button and CurrentlyTracking to pick its label.
     */
    private boolean CurrentlyTracking, PreviouslyTracked, NeverTracked;

    /**
     * Reads every value from the queue model once; later changes to either object do not reach the
     * other.
     */
    public ShipmentsViewModel(com.bridetro.convoy.android.phone.model.ShipmentQueueModel shipmentQueueModel) {
        ShipperName = shipmentQueueModel.getShipperName();
        FreightProviderReferenceNumber = shipmentQueueModel.getFreightProviderReferenceNumber();
        TenFourLicensePlate = shipmentQueueModel.getTenFourLicensePlate();
        FreightHaulerIdentifier = shipmentQueueModel.getFreightHaulerIdentifier();
        ShipmentStatus = shipmentQueueModel.getShipmentStatus();
        PickupDate = shipmentQueueModel.getPickupDate();
        PickupStartTime = shipmentQueueModel.getPickupStartTime();
        PickupEndTime = shipmentQueueModel.getPickupEndTime();
        PickupAddressLine1 = shipmentQueueModel.getPickupAddressLine1();
        PickupAddressLine2 = shipmentQueueModel.getPickupAddressLine2();
        PickupCity = shipmentQueueModel.getPickupCity();
        PickupStateCode = shipmentQueueModel.getPickupStateCode();
        DestinationAddressLine1 = shipmentQueueModel.getDestinationAddressLine1();
        DestinationAddressLine2 = shipmentQueueModel.getDestinationAddressLIne2();
        DestinationCity = shipmentQueueModel.getDestinationCity();
        DestinationStateCode = shipmentQueueModel.getDestinationStateCode();
        NumberOfStops = shipmentQueueModel.getNumberOfStops();
        CurrentlyTracking = shipmentQueueModel.isCurrentlyTracking();
        PreviouslyTracked = shipmentQueueModel.isPreviouslyTracked();
        NeverTracked = shipmentQueueModel.isNeverTracked();
        TractorID = shipmentQueueModel.getTractorID();
        TrailerID = shipmentQueueModel.getTrailerID();
    }

    // Used to group shipments by shipper
    public boolean DisplayShipperName = false;



    /**
     * The shipper name is both the sort key in compareTo and the grouping key in the adapter's
     * sortShipments.
     */
    public String getShipperName() {
        return ShipperName;
    }

    /**
     * Changing the name after sorting neither reorders the list nor updates DisplayShipperName
     * until sortShipments runs again.
     */
    public void setShipperName(String shipperName) {
        ShipperName = shipperName;
    }

    /**
     * Shown as the reference number of a row when not null.
     */
    public String getFreightProviderReferenceNumber() {
        return FreightProviderReferenceNumber;
    }

    public void setFreightProviderReferenceNumber(String freightProviderReferenceNumber) {
        FreightProviderReferenceNumber = freightProviderReferenceNumber;
    }

    /**
     * Passed with the hauler identifier to ShipmentService.getShipment when either row button is
     * tapped.
     */
    public String getTenFourLicensePlate() {
        return TenFourLicensePlate;
    }

    public void setTenFourLicensePlate(String tenFourLicensePlate) {
        TenFourLicensePlate = tenFourLicensePlate;
    }

    public String getFreightHaulerIdentifier() {
        return FreightHaulerIdentifier;
    }

    public void setFreightHaulerIdentifier(String freightHaulerIdentifier) {
        FreightHaulerIdentifier = freightHaulerIdentifier;
    }

    public String getShipmentStatus() {
        return ShipmentStatus;
    }

    public void setShipmentStatus(String shipmentStatus) {
        ShipmentStatus = shipmentStatus;
    }

    /**
     * The raw date string is formatted by TextUtils.parseDate in the adapter before display.
     */
    public String getPickupDate() {
        return PickupDate;
    }

    public void setPickupDate(String pickupDate) {
        PickupDate = pickupDate;
    }

    public String getPickupStartTime() {
        return PickupStartTime;
    }

    public void setPickupStartTime(String pickupStartTime) {
        PickupStartTime = pickupStartTime;
    }

    public String getPickupEndTime() {
        return PickupEndTime;
    }

    public void setPickupEndTime(String pickupEndTime) {
        PickupEndTime = pickupEndTime;
    }

    public String getPickupAddressLine1() {
        return PickupAddressLine1;
    }

    public void setPickupAddressLine1(String pickupAddressLine1) {
        PickupAddressLine1 = pickupAddressLine1;
    }

    /**
     * A null second pickup line hides that line's view in the row.
     */
    public String getPickupAddressLine2() {
        return PickupAddressLine2;
    }

    public void setPickupAddressLine2(String pickupAddressLine2) {
        PickupAddressLine2 = pickupAddressLine2;
    }

    public String getPickupCity() {
        return PickupCity;
    }

    public void setPickupCity(String PickupCity) {
        this.PickupCity = PickupCity;
    }

    public String getPickupStateCode() {
        return PickupStateCode;
    }

    public void setPickupStateCode(String PickupStateCode) {
        this.PickupStateCode = PickupStateCode;
    }

    public String getDestinationCity() {
        return DestinationCity;
    }

    public void setDestinationCity(String DestinationCity) {
        this.DestinationCity = DestinationCity;
    }

    public String getDestinationStateCode() {
        return DestinationStateCode;
    }

    public void setDestinationStateCode(String DestinationStateCode) {
        this.DestinationStateCode = DestinationStateCode;
    }

    public int getNumberOfStops() {
        return NumberOfStops;
    }

    public void setNumberOfStops(int numberOfStops) {
        NumberOfStops = numberOfStops;
    }

    public String getDestinationAddressLine1() {
        return DestinationAddressLine1;
    }

    public void setDestinationAddressLine1(String destinationAddressLine1) {
        DestinationAddressLine1 = destinationAddressLine1;
    }

    /**
     * A null second destination line hides that line's view in the row.
     */
    public String getDestinationAddressLine2() {
        return DestinationAddressLine2;
    }

    public void setDestinationAddressLine2(String destinationAddressLine2) {
        DestinationAddressLine2 = destinationAddressLine2;
    }

    /**
     * True makes the start button read Edit instead of Start.
     */
    public boolean isCurrentlyTracking() {
        return CurrentlyTracking;
    }

    public void setCurrentlyTracking(boolean currentlyTracking) {
        CurrentlyTracking = currentlyTracking;
    }

    /**
     * True shows the resume button in place of the start button.
     */
    public boolean isPreviouslyTracked() {
        return PreviouslyTracked;
    }

    public void setPreviouslyTracked(boolean previouslyTracked) {
        PreviouslyTracked = previouslyTracked;
    }

    public boolean isNeverTracked() {
        return NeverTracked;
    }

    public void setNeverTracked(boolean neverTracked) {
        NeverTracked = neverTracked;
    }

    public String getTractorID() {
        return TractorID;
    }

    public void setTractorID(String tractorID) {
        TractorID = tractorID;
    }

    /**
     * The adapter hides the trailer layout when this is null or the text "null".
     */
    public String getTrailerID() {
        return TrailerID;
    }

    public void setTrailerID(String trailerID) {
        TrailerID = trailerID;
    }

    /**
     * Orders by String.compareTo, which compares UTF-16 code units and so is case-sensitive:
     * "Zeta" sorts before "acme" because 'Z' is 90 and 'a' is 97.
     */
    @Override
    public int compareTo(ShipmentsViewModel shipmentsViewModel) {
        if (this.getShipperName()!=null && shipmentsViewModel.getShipperName()!=null){
            return this.getShipperName().compareTo(shipmentsViewModel.getShipperName());
        }
        // If either are null just keep them in order
        return 0;
    }
}
