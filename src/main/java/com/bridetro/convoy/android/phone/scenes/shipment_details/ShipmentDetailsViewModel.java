/*
 * Turns a ShipmentDetail into display-ready strings and per-stop view models in one constructor
 * pass. The constructor first sets the shipment-level fields: the load reference, the haul length
 * and the status label. It then walks the stops in order and builds, for each, an address, a date
 * and time range, an optional contact entry, and one detail entry per order that concerns the
 * stop. Each order's commodities are flattened into name and value rows. Every stop yields one
 * ShipmentDetailLocationViewModel, appended to locations in iteration order, and an active stop's
 * name also sets uploadPrefix.
 */
package com.bridetro.convoy.android.phone.scenes.shipment_details;

import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.bridetro.convoy.android.phone.model.CommodityFull;
import com.bridetro.convoy.android.phone.model.FreightOrderAccessorial;
import com.bridetro.convoy.android.phone.model.Order;
import com.bridetro.convoy.android.phone.model.ShipmentDetail;
import com.bridetro.convoy.android.phone.model.Stop;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.util.TextUtils;
import com.bridetro.convoy.android.phone.viewmodel.MapStop;
import com.bridetro.convoy.android.phone.viewmodel.MapStopType;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailInfoProps;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailInfoViewPropTypes;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationDetailViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationType;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationTypeBasic;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationTypeCall;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationTypeInfo;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewPropTypes;

import java.util.ArrayList;

public class ShipmentDetailsViewModel {

    /**
     * Shipment reference shown to the user: the freight provider reference number when present,
     * otherwise the shipment id.
     */
    public String load;
    /**
     * Distance and unit joined by a space, or empty when the unit is null, even if a distance
     * exists.
     */
    public String haulLength;
    public String status;
    /**
     * One entry per stop, in the order getStops returns them; filled only by the constructor.
     */
    public ArrayList<ShipmentDetailLocationViewModel> locations;
    public String deliveryStatusDescription;
    /**
     * Lowercase alphanumeric form of the active stop's display name, e.g. "Stop 2" becomes
     * "stop2"; it stays "noactivestop" when no stop is flagged active.
     */
    public String uploadPrefix;
    public TextUtils textUtils = new TextUtils();


    /**
     * Formats a phone number in national style with libphonenumber. The region argument is null,
     * so only numbers written in international form with a leading plus can be parsed. Anything
     * else throws NumberParseException, and the input is returned unchanged.
     */
    public String getFormattedPhoneNumber(String toNumber) {
        String fmtToNumber = "";
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber toNumberObj = phoneUtil.parse(toNumber, null);
            fmtToNumber = phoneUtil.format(toNumberObj, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            fmtToNumber = toNumber;
        }
        return fmtToNumber;
    }


    /**
     * Builds every field in one pass. A null shipment throws Error before any field except
     * deliveryStatusDescription is set.
     */
    public ShipmentDetailsViewModel(ShipmentDetail shipment) throws Exception {
        deliveryStatusDescription = "";
        if (shipment == null) throw new Error();

        uploadPrefix = "noactivestop";
        load = shipment.getFreightProviderReferenceNumber() == null ? shipment.getShipmentId() : shipment.getFreightProviderReferenceNumber();
        haulLength = shipment.getHaulLengthUnit() != null ? shipment.getHaulLength() + " " + shipment.getHaulLengthUnit() : "";
        // Keeps the empty-string default when the shipment has no description, so this field is
        // never null.
        deliveryStatusDescription = (shipment.getDeliveryStatusDescription() != null ? shipment.getDeliveryStatusDescription() : deliveryStatusDescription);

        int shipmentStatusType = shipment.getStatusType();
        // Maps the numeric status code to a label: codes 1 and 13 both read Pending, and any code
        // not listed, such as 2 or 3, reads Unknown.
        switch (shipmentStatusType) {
            case 1:
            case 13:
                status = "Pending";
                break;
            case 4:
                status = "Dispatched";
                break;
            case 5:
                status = "In Transit";
                break;
            case 6:
                status = "Delivered";
                break;
            case 7:
                status = "En Route";
                break;
            case 8:
                status = "Completed";
                break;
            case 9:
                status = "Cancelled";
                break;
            case 10:
                status = "At Shipper";
                break;
            case 11:
                status = "At Consignee";
                break;
            default:
                status = "Unknown";
                break;
        }
        locations = new ArrayList<>();

        // Zero-based position of the stop in this list, stored as listPosition. It counts loop
        // iterations and does not depend on the stop's own sequence number.
        int stopSequence = 0;
        for (Stop stop : shipment.getStops()) {
            MapStop mapStop = new MapStop();


            // Intermediate stops are numbered from their sequence minus one, so a stop with
            // sequence 3 is named "Stop 2" and gets stopIndex 2.
            mapStop.type = MapStopType.fromStatusValue(stop.getStopType());
            switch (mapStop.type) {
                case Origin: mapStop.name = "Origin"; break;
                case Stop:
                    int stopIndex = stop.getStopSequence() - 1;
                    mapStop.name = "Stop " +  stopIndex;
                    mapStop.stopIndex = stopIndex;
                    break;
                case Destination:
                    mapStop.name = "Destination";
                    break;
                default:
                    mapStop.name = "Unknown";
                    break;
            }

            String fullAddress = stop.getCity() + ", " + stop.getState() + " " + stop.getPostalCode();
            if (stop.getStreetAddress2() != null && stop.getStreetAddress2().length() > 0)
                fullAddress = stop.getStreetAddress2() + "\n" + fullAddress;
            if (stop.getStreetAddress1() != null && stop.getStreetAddress1().length() > 0)
                fullAddress = stop.getStreetAddress1() + "\n" + fullAddress;

            // Each part is formatted only when the raw value exists; a missing part stays null and
            // is skipped when the string is joined below.
            String date = stop.getStopDateDisplay() != null ? textUtils.parseDate(stop.getStopDateDisplay()) : null;
            String startTime = stop.getStopDateDisplayStartTime() != null ? textUtils.parseTime(stop.getStopDateDisplayStartTime()) : null;
            String endTime = stop.getStopDateDisplayEndTime() != null ? textUtils.parseTime(stop.getStopDateDisplayEndTime()) : null;

            // Joins the parts as "date start-end". With all three present this gives e.g. "D S-E";
            // with only date and end it gives "D E"; with none it stays empty.
            String dateTimeString = "";
            if (date != null) {
                dateTimeString += date;
                if (startTime != null || endTime != null) dateTimeString += " ";
            }
            if (startTime != null) {
                dateTimeString += startTime;
            }
            if (endTime != null) {
                if (startTime != null) dateTimeString += "-";
                dateTimeString += endTime;
            }

            String shipmentAddress = (stop.getStreetAddress1() != null ? " " + stop.getStreetAddress1() : "") + " " + stop.getCity() + ", " + stop.getState();
            shipmentAddress = shipmentAddress.replace("( )+", "+");

            // Calendar text is produced only when both a formatted date and a start time exist;
            // otherwise it stays null.
            String calDescription = null;
            if (shipmentAddress != null && date != null && startTime != null) {
                calDescription = "Pickup - " + shipmentAddress + " - " + "(" + date + " - " + startTime + ")";
            }

            ShipmentDetailLocationViewPropTypes location = new ShipmentDetailLocationViewPropTypes();
            location.stopSequence = stop.getStopSequence();
            location.stopType = mapStop.name;
            location.dateTime = dateTimeString;
            // The appointment type is set only when some date or time was shown; otherwise it
            // keeps its default.
            if (!dateTimeString.equals("")) {
                location.appointmentType = "Scheduled";
            }
            location.stopName = stop.getStopName() != null ? stop.getStopName() : "";
            location.fullAddress = fullAddress;
            location.goToAddress = shipmentAddress;
            location.stopContact = stop.getStopContactName();
            location.stopContactPhoneNumber = stop.getStopContactPhoneNumber();
            location.stopActualArrivalDate = textUtils.parseDateTime(stop.getStopActualArrivalDate());
            location.stopDepartureDate = textUtils.parseDateTime(stop.getStopDepartureDate());
            location.coPilotAddress = "copilotv9://mydestination?type=LOCATION&action=GOTO&address=" + stop.getStreetAddress1() + "&city=" + stop.getCity() + "&state=" + stop.getState() + "&zip=" + stop.getPostalCode();

            ShipmentDetailLocationDetailViewModel contact = null;
            // A contact entry exists when the stop has a contact name or a phone. It becomes a
            // call entry only when the phone is non-empty; otherwise it is a basic entry carrying
            // just the name.
            if (stop.getStopContactName() != null || stop.getStopContactPhoneNumber() != null) {

                ShipmentDetailLocationType contactType;
                if (stop.getStopContactPhoneNumber() != null && stop.getStopContactPhoneNumber().length() > 0) {
                    // Falls back to the raw number if formatting yields null or empty, then
                    // appends the extension, e.g. " x123". The call target keeps the raw number;
                    // only the display string carries the formatting and extension.
                    String fmtNum = getFormattedPhoneNumber((stop.getStopContactPhoneNumber()));
                    Log.d("PHONE_TEST", "formatted number");
                    Log.d("PHONE_TEST", fmtNum);
                    if(fmtNum == null || fmtNum.length() == 0) {
                        fmtNum = stop.getStopContactPhoneNumber();
                        Log.d("PHONE_TEST", "number from null or empty");
                        Log.d("PHONE_TEST", fmtNum);
                    }
                    if (stop.getStopContactPhoneExtension() != null && stop.getStopContactPhoneExtension().length() > 0) {
                        fmtNum += " x" + stop.getStopContactPhoneExtension();
                        Log.d("PHONE_TEST", "with extension");
                        Log.d("PHONE_TEST", fmtNum);
                    }

                    ShipmentDetailLocationTypeCall callType = new ShipmentDetailLocationTypeCall();
                    callType.number = stop.getStopContactPhoneNumber();
                    callType.displayString = fmtNum;
                    contactType = callType;
                } else {
                    contactType = new ShipmentDetailLocationTypeBasic();
                }

                contact = new ShipmentDetailLocationDetailViewModel();
                contact.type = contactType;
                contact.title = "CONTACT";
                // The detail is the contact name, or empty when only a phone exists.
                contact.detail = stop.getStopContactName() != null ? stop.getStopContactName() : "";
            }

            // Collects one detail entry per order that passes the stop filter below, in the order
            // of getOrders.
            ArrayList<ShipmentDetailLocationDetailViewModel> orderDetails = new ArrayList<>();
            for (Order order : stop.getOrders()) {
                ArrayList<ShipmentDetailInfoViewPropTypes> orderProps = new ArrayList<>();
                ArrayList<ShipmentDetailInfoProps> props = new ArrayList<>();
                // Orders are skipped only when both references are known and neither matches this stop
                if (stop.getStopReference() == null || order.getPickupStopReference() == null || order.getPickupStopReference().equals(stop.getStopReference()) || order.getDeliveryStopReference() == null || order.getDeliveryStopReference().equals(stop.getStopReference())) {
                    if (order.getCustomerName() != null) {
                        ShipmentDetailInfoProps customerNameProp = new ShipmentDetailInfoProps();
                        customerNameProp.name = "Customer";
                        customerNameProp.value = order.getCustomerName();
                        props.add(customerNameProp);
                    }

                    // All commodities of an order add rows to the same list, so two commodities
                    // show two runs of Product, SKU, Type and so on. Each row is added only when
                    // its value is present or positive.
                    for (CommodityFull commodity : order.getCommodities()) {
                        if (commodity.getPieceDescription() != null) {
                            ShipmentDetailInfoProps pieceDescriptionProp = new ShipmentDetailInfoProps();
                            pieceDescriptionProp.name = "Product";
                            pieceDescriptionProp.value = commodity.getPieceDescription();
                            props.add(pieceDescriptionProp);
                        }

                        if (commodity.getCommodityName() != null) {
                            ShipmentDetailInfoProps commodityNameProp = new ShipmentDetailInfoProps();
                            commodityNameProp.name = "SKU";
                            commodityNameProp.value = commodity.getCommodityName();
                            props.add(commodityNameProp);
                        }

                        String pieceUnit = null;
                        // Unit codes outside 1 to 3 leave pieceUnit null, and then no Type row is
                        // added.
                        switch (commodity.getPieceUnit()) {
                            case 1:
                                pieceUnit = "Pallet";
                                break;
                            case 2:
                                pieceUnit = "Box";
                                break;
                            case 3:
                                pieceUnit = "Each";
                                break;
                        }
                        if (pieceUnit != null) {
                            ShipmentDetailInfoProps pieceUnitProp = new ShipmentDetailInfoProps();
                            pieceUnitProp.name = "Type";
                            pieceUnitProp.value = pieceUnit;
                            props.add(pieceUnitProp);
                        }

                        if (commodity.getPieceCount() > 0) {
                            ShipmentDetailInfoProps pieceCountProp = new ShipmentDetailInfoProps();
                            pieceCountProp.name = "Qty";
                            pieceCountProp.value = commodity.getPieceCount() + "";
                            props.add(pieceCountProp);
                        }

                        if (commodity.getDeliveredPieceCount() > 0) {
                            ShipmentDetailInfoProps deliveredPieceCountProp = new ShipmentDetailInfoProps();
                            deliveredPieceCountProp.name = "Qty Delivered";
                            deliveredPieceCountProp.value = commodity.getDeliveredPieceCount() + "";
                            props.add(deliveredPieceCountProp);
                        }

                        String linearUnit = "";
                        // An unlisted linear unit code leaves the suffix empty, so dimensions
                        // still show, but without a unit.
                        switch (commodity.getLinearUnit()) {
                            case 1:
                                linearUnit = "mi";
                                break;
                            case 2:
                                linearUnit = "'";
                                break;
                            case 3:
                                linearUnit = "km";
                                break;
                            case 4:
                                linearUnit = "m";
                                break;
                            case 5:
                                linearUnit = "\"";
                                break;
                        }

                        // The row name lists the present dimensions, and the value lists the
                        // matching numbers with unit, both joined by " x ". For example, positive
                        // length and height with zero width give name "L x H" and value
                        // "<length><unit> x <height><unit>". No row is added when all three
                        // dimensions are zero or negative.
                        String dimensions = "";
                        String dimensionValues = "";
                        if (commodity.getLength() > 0) {
                            dimensionValues += commodity.getLength() + linearUnit;
                            dimensions += "L";
                        }
                        if (commodity.getWidth() > 0) {
                            if (dimensions.length() > 0) {
                                dimensions += " x ";
                                dimensionValues += " x ";
                            }
                            dimensions += "W";
                            dimensionValues += commodity.getWidth() + linearUnit;
                        }
                        if (commodity.getHeight() > 0) {
                            if (dimensions.length() > 0) {
                                dimensions += " x ";
                                dimensionValues += " x ";
                            }
                            dimensions += "H";
                            dimensionValues += commodity.getHeight() + linearUnit;
                        }
                        if (dimensions.length() > 0) {
                            ShipmentDetailInfoProps dimensionProp = new ShipmentDetailInfoProps();
                            dimensionProp.name = dimensions;
                            dimensionProp.value = dimensionValues;
                            props.add(dimensionProp);
                        }

                        // An unlisted weight unit code gives an empty unit, so the weight value
                        // ends with a trailing space.
                        String weightUnit = "";
                        switch (commodity.getWeightUnit()) {
                            case 1:
                                weightUnit = "lb";
                                break;
                            case 2:
                                weightUnit = "kg";
                                break;
                        }

                        if (commodity.getWeightAmount() > 0) {
                            ShipmentDetailInfoProps weightProp = new ShipmentDetailInfoProps();
                            weightProp.name = "Weight";
                            weightProp.value = commodity.getWeightAmount() + " " + weightUnit;
                            props.add(weightProp);
                        }
                    }
                    // The order's rows are wrapped in a single prop group, so orderProps holds
                    // exactly one element.
                    ShipmentDetailInfoViewPropTypes propTypes = new ShipmentDetailInfoViewPropTypes();
                    propTypes.infoObjects = props;
                    orderProps.add(propTypes);

                    ShipmentDetailLocationDetailViewModel orderDetail = new ShipmentDetailLocationDetailViewModel();
                    orderDetail.title = "ORDER #";
                    orderDetail.detail = order.getOrderNumber();
                    orderDetail.freightOrderId = order.getFreightOrderId();
                    if (order.getOrderException() != null) {
                        orderDetail.hasException = true;
                        orderDetail.orderException = order.getOrderException();
                    } else {
                        orderDetail.orderException = null;
                        orderDetail.hasException = false;
                    }

                    // A null accessorial list becomes an empty one, so consumers can iterate
                    // without a null check.
                    ArrayList<FreightOrderAccessorial> orderAccessorialList = new ArrayList<>();
                    if (order.getFreightOrderAccessorials() != null) {
                        orderAccessorialList = order.getFreightOrderAccessorials();
                    }
                    orderDetail.accessorials = orderAccessorialList;


                    // pickup is true when this stop is the order's pickup stop. When the order has
                    // no pickup reference, pickupUnknown is set instead and pickup keeps its
                    // default.
                    if (order.getPickupStopReference() != null) {
                        orderDetail.pickup = order.getPickupStopReference().equals(stop.getStopReference());
                        orderDetail.pickupUnknown = false;
                    } else {
                        orderDetail.pickupUnknown = true;
                    }

                    ShipmentDetailLocationTypeInfo orderType = new ShipmentDetailLocationTypeInfo();
                    orderType.props = orderProps;
                    orderDetail.type = orderType;
                    orderDetails.add(orderDetail);
                }
            }

            // The contact entry, if any, comes first, followed by the order entries.
            ArrayList<ShipmentDetailLocationDetailViewModel> details = new ArrayList<>();

            if (contact != null) {
                details.add(contact);
            }

            for (ShipmentDetailLocationDetailViewModel orderDetail : orderDetails) {
                details.add(orderDetail);
            }

            ShipmentDetailLocationViewModel locationViewModel = new ShipmentDetailLocationViewModel();
            // Overwritten for each active stop, so when several stops are flagged active the last
            // one decides the prefix.
            if(stop.isIsActiveStop()) {
                uploadPrefix = mapStop.name.toLowerCase().replaceAll("[^A-Za-z0-9]", "");
            }
            locationViewModel.active = stop.isIsActiveStop();
            locationViewModel.stop = mapStop;
            locationViewModel.longitude = stop.getLongitude();
            locationViewModel.latitude = stop.getLatitude();
            locationViewModel.location = location;
            locationViewModel.details = details;
            // calDate keeps the raw stop date, while calDescription was built from the formatted
            // one.
            locationViewModel.calDate = stop.getStopDateDisplay();
            locationViewModel.calDescription = calDescription;
            locationViewModel.listPosition = stopSequence;
            locationViewModel.deliveryStatusDescription = stop.getDeliveryStatusDescription();
            locationViewModel.shipmentStopDocumentCount = stop.getShipmentStopDocumentCount();
            // Both icon flags are decided per stop by the shared ActiveShipment instance.
            locationViewModel.displayExceptionIcon = ActiveShipment.getInstance().displayExceptionIcon(stop);
            locationViewModel.displayAccessorialIcon = ActiveShipment.getInstance().displayAccessorialIcon(stop);
            Log.d("doccount", Integer.toString(locationViewModel.shipmentStopDocumentCount));

            stopSequence++;
            locationViewModel.shipmentStopNotes = stop.getShipmentStopNotes();

            locations.add(locationViewModel);
        }
    }
}
