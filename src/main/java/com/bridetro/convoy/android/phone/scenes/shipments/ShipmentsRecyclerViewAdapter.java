/*
 * Turns a list of shipment view models into RecyclerView rows, one inflated list_item_shipments
 * layout per shipment. The constructor sorts the list by shipper name and marks the first shipment
 * of each shipper, so only that row shows the shipper heading. onBindViewHolder fills each row by
 * position from the sorted list, choosing which address lines, trailer row and button are visible.
 * A tap on either button passes the shipment's license plate and hauler identifier to
 * ShipmentService.getShipment.
 */
package com.bridetro.convoy.android.phone.scenes.shipments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ShipmentsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built from ShipmentsActivity's simple name, not this adapter's, and passed as the first
     * argument of every getShipment call made from login.
     */
    protected static final String TAG = ShipmentsActivity.class.getSimpleName();

    public Context context;
    /**
     * Holds the caller's own list reference, so the sort in sortShipments reorders the caller's
     * list as well.
     */
    public ArrayList<ShipmentsViewModel> shipmentsViewModelList;

    /**
     * Rows are read from this list by position, so row order follows shipper name.
     */
    public ArrayList<ShipmentsViewModel> shipmentsViewModelListSorted;

    /**
     * Must run before any binding, since it creates the sorted list and sets the
     * DisplayShipperName flags that onBindViewHolder reads.
     */
    public void sortShipments(){

        // Collections.sort is stable, so shipments that compareTo reports as equal keep their
        // input order.
        Collections.sort(shipmentsViewModelList);
        shipmentsViewModelListSorted = new ArrayList<>();
        // Holds the name of the last shipment that had a known shipper. Example: sorted names
        // Acme, Acme, Bolt set the flag on the first Acme and on Bolt, while the second Acme
        // matches lastShipperName and its flag is left as it was.
        String lastShipperName = "";
        for (ShipmentsViewModel shipmentsViewModelLocal : shipmentsViewModelList)
        {
            // Only shipments with a known shipper take part in grouping
            if(shipmentsViewModelLocal.getShipperName() != null && !shipmentsViewModelLocal.getShipperName().equals("null"))
            {
                // Show the shipper name only on the first shipment of each shipper
                if(!shipmentsViewModelLocal.getShipperName().equals(lastShipperName))
                    shipmentsViewModelLocal.DisplayShipperName = true;
                // Shipments whose name is null or the text "null" skip this update, so they
                // neither break a run of the same shipper nor get flagged.
                lastShipperName = shipmentsViewModelLocal.getShipperName();
            }

            // Every shipment is added, named or not, so after the loop both lists hold the same
            // elements in the same order.
            shipmentsViewModelListSorted.add(shipmentsViewModelLocal);
        }
    }

    public ShipmentsRecyclerViewAdapter(Context context, ArrayList<ShipmentsViewModel> shipmentsViewModelList) {
        this.context = context;
        this.shipmentsViewModelList = shipmentsViewModelList;
        sortShipments();
    }

    /**
     * Looks up each child view once when a row is created, so binding a recycled row only sets
     * text, visibility and listeners.
     */
    public static class ShipmentsItemViewHolder extends RecyclerView.ViewHolder {
        TextView shipperName, originAddress, originAddress2, originCityStateZip, originDateTime,
                destinationAddress, destinationAddress2, destinationCityStateZip,
                referenceNumber;

        Button startShipmentButton;
        Button resumeShipmentButton;

        TextView trailerID;

        LinearLayout trailerIDLayout;

        public ShipmentsItemViewHolder(View view) {
            super(view);
            shipperName = view.findViewById(R.id.shipperName);
            originAddress = view.findViewById(R.id.originAddress);
            originAddress2 = view.findViewById(R.id.originAddress2);
            originCityStateZip = view.findViewById(R.id.originCityStateZip);
            originDateTime = view.findViewById(R.id.originDateTime);
            destinationAddress = view.findViewById(R.id.destinationAddress);
            destinationAddress2 = view.findViewById(R.id.destinationAddress2);
            destinationCityStateZip = view.findViewById(R.id.destinationCityStateZip);
            referenceNumber = view.findViewById(R.id.referenceNumber);
            startShipmentButton = view.findViewById(R.id.startShipmentButton);
            resumeShipmentButton = view.findViewById(R.id.resumeShipmentButton);
            trailerID = view.findViewById(R.id.trailer_id);
            trailerIDLayout = view.findViewById(R.id.trailer_id_layout);
        }
    }

    // Create new views
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false lets the parent's layout parameters apply while
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shipments, parent, false);
        return new ShipmentsItemViewHolder(view);
    }

    // Replace the contents of a view
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_shipments, null, false);

        // The cast holds because onCreateViewHolder only returns ShipmentsItemViewHolder.
        ShipmentsItemViewHolder shipmentsItemViewHolder = (ShipmentsItemViewHolder) holder;

        final ShipmentsViewModel shipmentsViewModel = shipmentsViewModelListSorted.get(position);

        if (shipmentsViewModel.getShipperName() != null){
            shipmentsItemViewHolder.shipperName.setText(shipmentsViewModel.getShipperName());
        }

        // Visibility is set in both branches because a recycled holder may still carry the state
        // of the shipment it showed before.
        if (!shipmentsViewModel.DisplayShipperName){
            shipmentsItemViewHolder.shipperName.setVisibility(View.GONE);
        } else {
            shipmentsItemViewHolder.shipperName.setVisibility(View.VISIBLE);
        }

        // A trailer ID of null or the text "null" hides the trailer layout rather than showing an
        // empty value.
        if(shipmentsViewModel.getTrailerID() != null && !shipmentsViewModel.getTrailerID().equals("null")) {
            shipmentsItemViewHolder.trailerID.setText(shipmentsViewModel.getTrailerID());
            shipmentsItemViewHolder.trailerIDLayout.setVisibility(View.VISIBLE);
        } else {
            shipmentsItemViewHolder.trailerIDLayout.setVisibility(View.GONE);
        }

        if (shipmentsViewModel.getPickupAddressLine1() != null){
            shipmentsItemViewHolder.originAddress.setText(shipmentsViewModel.getPickupAddressLine1());
        }

        if (shipmentsViewModel.getPickupAddressLine2() != null) {
            shipmentsItemViewHolder.originAddress2.setVisibility(View.VISIBLE);
            shipmentsItemViewHolder.originAddress2.setText(shipmentsViewModel.getPickupAddressLine2());
        } else {
            shipmentsItemViewHolder.originAddress2.setVisibility(View.GONE);
        }

        // Builds "city, state": Austin and TX give "Austin, TX"; a null city with TX gives ", TX";
        // a null state leaves just the city.
        String originCityStateZip = "";
        if (shipmentsViewModel.getPickupCity() != null){
            originCityStateZip = shipmentsViewModel.getPickupCity();
        }
        if (shipmentsViewModel.getPickupStateCode() != null){
            originCityStateZip = originCityStateZip + ", " + shipmentsViewModel.getPickupStateCode();
        }
        shipmentsItemViewHolder.originCityStateZip.setText(originCityStateZip);

        // The pickup date goes through TextUtils.parseDate and the start time is appended after a
        // space; with only a start time of 08:00 the text is " 08:00".
        TextUtils textUtils = new TextUtils();
        String date = "";
        if (shipmentsViewModel.getPickupDate() != null){
            date = textUtils.parseDate(shipmentsViewModel.getPickupDate());
        }
        if (shipmentsViewModel.getPickupStartTime() != null){
            date = date + " " + shipmentsViewModel.getPickupStartTime();
        }
        shipmentsItemViewHolder.originDateTime.setText(date);

        if (shipmentsViewModel.getDestinationAddressLine1() != null){
            shipmentsItemViewHolder.destinationAddress.setText(shipmentsViewModel.getDestinationAddressLine1());
        }

        if (shipmentsViewModel.getDestinationAddressLine2() != null){
            shipmentsItemViewHolder.destinationAddress2.setText(shipmentsViewModel.getDestinationAddressLine2());
            shipmentsItemViewHolder.destinationAddress2.setVisibility(View.VISIBLE);
        } else {
            shipmentsItemViewHolder.destinationAddress2.setVisibility(View.GONE);
        }

        String destinationCityStateZip = "";
        if (shipmentsViewModel.getDestinationCity() != null){
            destinationCityStateZip = shipmentsViewModel.getDestinationCity();
        }
        if (shipmentsViewModel.getDestinationStateCode() != null){
            destinationCityStateZip = destinationCityStateZip + ", " + shipmentsViewModel.getDestinationStateCode();
        }
        shipmentsItemViewHolder.destinationCityStateZip.setText(destinationCityStateZip);

        if (shipmentsViewModel.getFreightProviderReferenceNumber() != null){
            String freightNumber = shipmentsViewModel.getFreightProviderReferenceNumber();
            shipmentsItemViewHolder.referenceNumber.setText(freightNumber);
        }

        // Previously tracked shipments show only the resume button, others only the start button;
        // both buttons make the same login call.
        if (shipmentsViewModel.isPreviouslyTracked()){
            shipmentsItemViewHolder.startShipmentButton.setVisibility(View.GONE);
            shipmentsItemViewHolder.resumeShipmentButton.setVisibility(View.VISIBLE);

            // A new listener is set on every bind so a recycled button acts on this row's
            // shipment, captured through the final local.
            shipmentsItemViewHolder.resumeShipmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(shipmentsViewModel.getTenFourLicensePlate(), shipmentsViewModel.getFreightHaulerIdentifier());
                }
            });

        } else {
            shipmentsItemViewHolder.startShipmentButton.setVisibility(View.VISIBLE);
            shipmentsItemViewHolder.resumeShipmentButton.setVisibility(View.GONE);

            shipmentsItemViewHolder.startShipmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(shipmentsViewModel.getTenFourLicensePlate(), shipmentsViewModel.getFreightHaulerIdentifier());
                }
            });
        }

        // Sets the start button's label even when the branch above hid it; a currently tracked
        // shipment reads Edit, otherwise Start.
        if (shipmentsViewModel.isCurrentlyTracking()){
            shipmentsItemViewHolder.startShipmentButton.setText("Edit");
        } else {
            shipmentsItemViewHolder.startShipmentButton.setText("Start");
        }
    }

    // Return the size of your dataset
    @Override
    public int getItemCount() {
        // Counts the unsorted list, which matches the sorted list's size as long as neither is
        // changed after sortShipments.
        return shipmentsViewModelList.size();
    }

    /**
     * The motorCarrierId parameter receives the freight hauler identifier. TAG is passed as the
     * first argument.
     */
    private void login(String licensePlate, String motorCarrierId) {
        ShipmentService shipmentService = ShipmentService.getInstance();
        shipmentService.getShipment(TAG, licensePlate, motorCarrierId);
    }
}
