/*
 * Holds the details of one shipment as plain fields with getters and setters: reference numbers,
 * carrier identifiers, equipment, status codes, driver contact details and haul length. It is
 * Serializable rather than Parcelable, so Java serialization writes every field, because none is
 * transient. It has no equals, hashCode or toString, so two instances compare by identity alone.
 */
package com.bridetro.convoy.android.phone.model;

import java.io.Serializable;

public class MapShipmentDetail implements Serializable {


    private String ShipmentId;
    private String FreightProviderReferenceNumber;
    private String CarrierScac;
    private String CarrierMc;
    private String CarrierDot;
    private String TractorReferenceNumber;
    private String TrailerReferenceNumber;
    /**
     * Equipment, StatusType and DeliveryStatus are bare int codes with no mapping in this class.
     * Each reads 0 until a setter runs, and 0 cannot be told apart from an explicit zero.
     */
    private int Equipment;
    private String EquipmentSize;
    private int StatusType;
    private int DeliveryStatus;
    private String DeliveryStatusDescription;
    private String DriverFirstName;
    private String DriverLastName;
    private String DriverPhoneNumber;
    private String DriverEmailAddress;
    /**
     * The number has no unit of its own; HaulLengthUnit carries the unit as free text, so readers
     * must take the two together.
     */
    private int HaulLength;
    private String HaulLengthUnit;

    /**
     * Leaves every String null and every int 0, so callers fill the object through the setters. A
     * no-argument constructor also suits reflective creation, such as by JSON mappers.
     */
    public MapShipmentDetail() {
    }

    public String getShipmentId() {
        return ShipmentId;
    }

    /**
     * The fields start with a capital letter and the parameters don't, so the bare name on the
     * left means the field. If a parameter is renamed to match a field exactly, the line turns
     * into a self-assignment that changes nothing.
     */
    public void setShipmentId(String shipmentId) {
        ShipmentId = shipmentId;
    }

    public String getFreightProviderReferenceNumber() {
        return FreightProviderReferenceNumber;
    }

    public void setFreightProviderReferenceNumber(String freightProviderReferenceNumber) {
        FreightProviderReferenceNumber = freightProviderReferenceNumber;
    }

    public String getCarrierScac() {
        return CarrierScac;
    }

    public void setCarrierScac(String carrierScac) {
        CarrierScac = carrierScac;
    }

    public String getCarrierMc() {
        return CarrierMc;
    }

    public void setCarrierMc(String carrierMc) {
        CarrierMc = carrierMc;
    }

    public String getCarrierDot() {
        return CarrierDot;
    }

    public void setCarrierDot(String carrierDot) {
        CarrierDot = carrierDot;
    }

    public String getTractorReferenceNumber() {
        return TractorReferenceNumber;
    }

    public void setTractorReferenceNumber(String tractorReferenceNumber) {
        TractorReferenceNumber = tractorReferenceNumber;
    }

    public String getTrailerReferenceNumber() {
        return TrailerReferenceNumber;
    }

    public void setTrailerReferenceNumber(String trailerReferenceNumber) {
        TrailerReferenceNumber = trailerReferenceNumber;
    }

    public int getEquipment() {
        return Equipment;
    }

    public void setEquipment(int equipment) {
        Equipment = equipment;
    }

    public String getEquipmentSize() {
        return EquipmentSize;
    }

    public void setEquipmentSize(String equipmentSize) {
        EquipmentSize = equipmentSize;
    }

    public int getStatusType() {
        return StatusType;
    }

    public void setStatusType(int statusType) {
        StatusType = statusType;
    }

    public int getDeliveryStatus() {
        return DeliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        DeliveryStatus = deliveryStatus;
    }

    public String getDeliveryStatusDescription() {
        return DeliveryStatusDescription;
    }

    public void setDeliveryStatusDescription(String deliveryStatusDescription) {
        DeliveryStatusDescription = deliveryStatusDescription;
    }

    public String getDriverFirstName() {
        return DriverFirstName;
    }

    public void setDriverFirstName(String driverFirstName) {
        DriverFirstName = driverFirstName;
    }

    public String getDriverLastName() {
        return DriverLastName;
    }

    public void setDriverLastName(String driverLastName) {
        DriverLastName = driverLastName;
    }

    public String getDriverPhoneNumber() {
        return DriverPhoneNumber;
    }

    public void setDriverPhoneNumber(String driverPhoneNumber) {
        DriverPhoneNumber = driverPhoneNumber;
    }

    public String getDriverEmailAddress() {
        return DriverEmailAddress;
    }

    public void setDriverEmailAddress(String driverEmailAddress) {
        DriverEmailAddress = driverEmailAddress;
    }

    public int getHaulLength() {
        return HaulLength;
    }

    public void setHaulLength(int haulLength) {
        HaulLength = haulLength;
    }

    public String getHaulLengthUnit() {
        return HaulLengthUnit;
    }

    public void setHaulLengthUnit(String haulLengthUnit) {
        HaulLengthUnit = haulLengthUnit;
    }
}
