/*
 * Fills a RecyclerView for a shipment's stops: an optional caller-supplied header view at position
 * 0, then one card per location view model, with an upload row type for positions past the
 * locations. getItemViewType and onCreateViewHolder agree through the ViewType ordinals, and
 * onBindViewHolder applies the same header offset to map an adapter position to a location index.
 * A location whose index is listed in ephemeralData is drawn expanded, with its detail rows and
 * any opened order groups built in code; otherwise it shows stop-option and bubble-icon state.
 * Click handlers change ephemeralData and call notifyDataSetChanged, so every row is rebound from
 * that shared state. setContext must be called before binding or creating upload rows, because
 * dp2px, colors and the activity casts all read mContext.
 */
package com.bridetro.convoy.android.phone.scenes.shipment_details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.svg.IcCamera;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailInfoProps;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailInfoViewPropTypes;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationDetailViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationTypeInfo;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewPropTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShipmentDetailsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The ordinals of these constants are the int view types handed to RecyclerView, and
     * onCreateViewHolder turns them back with values()[viewType], so reordering the constants
     * changes which layout each type inflates.
     */
    private enum ViewType {
        header,
        location,
        upload
    }

    /**
     * A single view instance that is reused as the header row; when it is null no position is set
     * aside for a header.
     */
    public View mHeaderView;
    /**
     * The list reference itself is kept, so later changes to the caller's list show up here
     * without copying.
     */
    public List<ShipmentDetailLocationViewModel> mLocations = new ArrayList<>();
    /**
     * Receives the upload-row button click; a null value makes that click do nothing.
     */
    public PodUploader podUploader;

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public void setLocations(List<ShipmentDetailLocationViewModel> locations) {
        mLocations = locations;
    }

    // Ephemeral data used for opening location details
    class EpemeralDataType {
        int index;
        ArrayList<Integer> openOrders;
    }
    /**
     * Shared expansion state read by onBindViewHolder and changed by the click handlers it
     * installs; a location is drawn expanded only if some entry has its index.
     */
    ArrayList<EpemeralDataType> ephemeralData = new ArrayList<EpemeralDataType>();

    private Context mContext;
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Converts dp to pixels with the screen density and adds 0.5 before the int cast so the value
     * rounds to nearest, e.g. n = 13 at density 2.75 gives 35.75 + 0.5 = 36.25, cast to 36.
     */
    private int dp2px(int n) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (n * scale + 0.5f);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one location card; it also wraps upload rows, whose bind exits before any
     * of these fields are read.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mainLayout;
        public LinearLayout locationView;
        public TextView stopTypeLabel;
        public TextView stopTypeStatus;
        public TextView appointmentTypeLabel;
        public TextView dateTimeLabel;
        public TextView stopNameLabel;
        public TextView addressLabel;
        public LinearLayout detailsButton;
        public Button stopOptionsButton;

        // Bubble icons
        public RelativeLayout exceptionsIcon;
        public RelativeLayout notesIcon;
        public RelativeLayout documentsIcon;
        public RelativeLayout accessorialsIcon;
        public RelativeLayout deliveredQtyIcon;

        public LocationViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            locationView = itemView.findViewById(R.id.locationView);
            stopTypeLabel = itemView.findViewById(R.id.stopTypeLabel);
            stopTypeStatus = itemView.findViewById(R.id.stopTypeStatus);
            appointmentTypeLabel = itemView.findViewById(R.id.appointmentType);
            dateTimeLabel = itemView.findViewById(R.id.dateTime);
            stopNameLabel = itemView.findViewById(R.id.stopName);
            addressLabel = itemView.findViewById(R.id.address);
            detailsButton = itemView.findViewById(R.id.detailsButton);
            stopOptionsButton = itemView.findViewById(R.id.stop_options_button);


            exceptionsIcon = itemView.findViewById(R.id.layout_exception_icon);
            notesIcon = itemView.findViewById(R.id.layout_notes_icon);
            documentsIcon = itemView.findViewById(R.id.layout_documents_icon);
            accessorialsIcon = itemView.findViewById(R.id.layout_accessorial_icon);
            deliveredQtyIcon = itemView.findViewById(R.id.layout_delivered_qty_icon);
        }
    }

    public ShipmentDetailsRecyclerViewAdapter() {
    }

    /**
     * Passes the position to the activity only when the context is a ShipmentDetailsActivity; with
     * any other context it does nothing.
     */
    private void uploadPod(int position) {
        if (mContext instanceof ShipmentDetailsActivity) {
            ShipmentDetailsActivity shipmentDetailsActivity = (ShipmentDetailsActivity) mContext;
            shipmentDetailsActivity.actionUploadPod(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an ordinal produced by getItemViewType, so it always indexes a valid
        // constant here.
        ViewType type = ViewType.values()[viewType];

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (type) {
            case header:
                // Wraps the stored header view directly instead of inflating, so each header
                // holder uses that same instance.
                return new HeaderViewHolder(mHeaderView);
            case location:
                View v = inflater.inflate(R.layout.list_item_location, parent, false);
                return new LocationViewHolder(v);
            case upload:
                View vu = inflater.inflate(R.layout.list_item_upload, parent, false);

                ImageView imageView = vu.findViewById(R.id.cameraImage);
                // The camera icon is drawn at 20 dp, converted through dp2px, and tinted with the
                // white color resource.
                imageView.setImageDrawable(IcCamera.getTintedDrawable(dp2px(20), mContext.getResources().getColor(R.color.ten_four_white)));

                LinearLayout uploadButton = vu.findViewById(R.id.uploadButton);

                uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without an uploader the click is ignored rather than throwing.
                        if (podUploader == null) { return; }
                        podUploader.uploadPod();
                        return;
                    }
                });

                // Upload rows reuse LocationViewHolder; binding returns before reaching its fields
                // because the position lies past mLocations.
                return new LocationViewHolder(vu);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Inflates from mContext rather than the parent, so setContext must have run before
        // binding.
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Ignore the header view
        if (mHeaderView != null && position == 0) {
            return;
        }

        // Skip past the header, then ignore the upload button
        if (mHeaderView != null) {
            // With a header, adapter position 3 becomes location index 2 after this decrement.
            position--;
        }
        // Positions past the last location are upload rows, which need no binding.
        if (position >= mLocations.size()) {
            return;
        }

        final ShipmentDetailLocationViewModel locationViewModel = mLocations.get(position);

        final LocationViewHolder holderItem = (LocationViewHolder) holder;

        // The border drawable marks the active stop, and it is reset on every bind so a recycled
        // card does not keep an old state.
        holderItem.mainLayout.setBackgroundResource(locationViewModel.active ? R.drawable.poi_location_detail_border_active : R.drawable.poi_location_detail_border);

        // Delivery status description
        holderItem.stopTypeStatus.setVisibility(View.VISIBLE);
        holderItem.stopTypeStatus.setText(locationViewModel.deliveryStatusDescription);

        // stopType
        if (locationViewModel.location.stopType != null) {
            holderItem.stopTypeLabel.setVisibility(View.VISIBLE);
            holderItem.stopTypeLabel.setText(locationViewModel.location.stopType);
        } else {
            holderItem.stopTypeLabel.setVisibility(View.GONE);
            holderItem.stopTypeLabel.setText("");
        }

        // dateTime
        if (locationViewModel.location.dateTime != null) {
            holderItem.dateTimeLabel.setVisibility(View.VISIBLE);
            holderItem.dateTimeLabel.setText(locationViewModel.location.dateTime);

            // appointmentType
            if (locationViewModel.location.appointmentType != null) {
                holderItem.appointmentTypeLabel.setVisibility(View.VISIBLE);
                holderItem.appointmentTypeLabel.setText(locationViewModel.location.appointmentType);
            } else {
                holderItem.appointmentTypeLabel.setVisibility(View.GONE);
                holderItem.appointmentTypeLabel.setText("");
            }

            // Check to see if actual arrival and departure have been populated
            if (!(locationViewModel.location.stopActualArrivalDate == null || locationViewModel.location.stopActualArrivalDate.equals("") || locationViewModel.location.stopActualArrivalDate.equals("--/--/--:--"))) {

                // Each appended value starts a new line in dateTimeLabel, and a matching "Arrival"
                // or "Departure" line goes into appointmentTypeLabel so both columns stay
                // line-for-line aligned; the label is forced visible even if appointmentType was
                // null, in which case its first line is empty.
                holderItem.dateTimeLabel.append("\n" + locationViewModel.location.stopActualArrivalDate);
                holderItem.appointmentTypeLabel.setVisibility(View.VISIBLE);
                holderItem.appointmentTypeLabel.append("\nArrival");

                if (!(locationViewModel.location.stopDepartureDate == null || locationViewModel.location.stopDepartureDate.equals("") || locationViewModel.location.stopDepartureDate.equals("--/--/--:--"))) {
                    holderItem.dateTimeLabel.append("\n" + locationViewModel.location.stopDepartureDate);
                    holderItem.appointmentTypeLabel.append("\nDeparture");
                }
            }

        } else {
            holderItem.dateTimeLabel.setVisibility(View.GONE);
            holderItem.dateTimeLabel.setText("");
            holderItem.appointmentTypeLabel.setVisibility(View.GONE);
            holderItem.appointmentTypeLabel.setText("");
        }

        // stopName
        if (locationViewModel.location.stopName != null) {
            holderItem.stopNameLabel.setVisibility(View.VISIBLE);
            holderItem.stopNameLabel.setText(locationViewModel.location.stopName);
        } else {
            holderItem.stopNameLabel.setVisibility(View.GONE);
            holderItem.stopNameLabel.setText("");
        }

        PreferencesManager.getInstance();

        // fullAddress
        holderItem.addressLabel.setOnClickListener(null);
        holderItem.addressLabel.setTextColor(mContext.getResources().getColor(R.color.ten_four_black));

        if (locationViewModel.location.fullAddress != null) {
            holderItem.addressLabel.setVisibility(View.VISIBLE);
            holderItem.addressLabel.setText(locationViewModel.location.fullAddress);
            if (locationViewModel.location.goToAddress != null) {

                holderItem.locationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openNavigationApp(locationViewModel.location);
                    }
                });
            }
        } else {
            holderItem.addressLabel.setVisibility(View.GONE);
            holderItem.addressLabel.setText("");
        }

        // Removes the detail rows an earlier bind added to mainLayout
        int cnt = holderItem.mainLayout.getChildCount();
        for (int i=cnt-1; i>=0; i--) {
            View v = holderItem.mainLayout.getChildAt(i);
            if (v == holderItem.locationView || v == holderItem.detailsButton) {
                continue;
            }
            holderItem.mainLayout.removeView(v);
        }

        // See if we have ephemeral data for this view
        EpemeralDataType openEph = null;
        // Takes the first entry whose index matches this location; later entries with the same
        // index are ignored.
        for (EpemeralDataType ed: ephemeralData) {
            if (ed.index == position) {
                openEph = ed;
                break;
            }
        }

        // Open order details
        if (openEph != null) {
            final EpemeralDataType openEph2 = openEph;
            // In the expanded state this button collapses the location by dropping its entry and
            // rebinding all rows.
            holderItem.stopOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ephemeralData.remove(openEph2);
                    notifyDataSetChanged();
                }
            });

            // Tracks the last separator added, either a detail row's bottom line or a group
            // spacer, so it can be hidden after the loop.
            View lastView = null;

            for (final ShipmentDetailLocationDetailViewModel locDetail : locationViewModel.details) {
                // Each detail gets its own inflated row, appended to mainLayout below the rows the
                // cleanup loop kept.
                View detailList = inflater.inflate(R.layout.list_item_simple_view, null, false);
                detailList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                lastView = detailList.findViewById(R.id.bottomLine);

                holderItem.mainLayout.addView(detailList);

                TextView nameLabel = (TextView) detailList.findViewById(R.id.name);
                TextView descriptionLabel = (TextView) detailList.findViewById(R.id.description_text);

                // Location detail name
                if (locDetail.title != null) {
                    nameLabel.setVisibility(View.VISIBLE);
                    nameLabel.setText(locDetail.title);
                } else {
                    nameLabel.setVisibility(View.GONE);
                    nameLabel.setText("");
                }

                // Location detail detail
                if (locDetail.detail != null) {
                    descriptionLabel.setVisibility(View.VISIBLE);
                    descriptionLabel.setText(locDetail.detail);
                } else {
                    descriptionLabel.setVisibility(View.GONE);
                    descriptionLabel.setText("");
                }

                // Cleared first so a detail whose type is not ShipmentDetailLocationTypeInfo has
                // no click action.
                detailList.setOnClickListener(null);

                if (locDetail.type instanceof ShipmentDetailLocationTypeInfo) {
                    final ShipmentDetailLocationTypeInfo locationTypeInfo = (ShipmentDetailLocationTypeInfo) locDetail.type;
                    // indexOf returns the first equal element, so if two details compare equal
                    // both map to the earlier index.
                    final int index = locationViewModel.details.indexOf(locDetail);

                    if (openEph.openOrders.contains(index)) {
                        final EpemeralDataType eph = openEph;
                        detailList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The entry is looked up again at click time; this assumes it is
                                // still present in ephemeralData, otherwise get receives -1 and
                                // throws.
                                int evIndex = ephemeralData.indexOf(eph);
                                EpemeralDataType ev = ephemeralData.get(evIndex);
                                // openOrders holds Integer values, so the value's position is
                                // found first and removed with remove(int); calling remove(index)
                                // directly would remove by position, not by value.
                                int oInd = ev.openOrders.indexOf(index);
                                ev.openOrders.remove(oInd);
                                notifyDataSetChanged();
                            }
                        });

                        // Location type info - Group
                        for (ShipmentDetailInfoViewPropTypes g : locationTypeInfo.props) {
                            // Groups with no info objects add no layout, spacer or lastView
                            // change.
                            if (g.infoObjects.size() <= 0) {
                                continue;
                            }

                            LinearLayout layout = new LinearLayout(mContext);
                            layout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_details_gray));
                            layout.setOrientation(LinearLayout.VERTICAL);
                            // Group top padding of 13 dp pairs with the 13 dp bottom padding of
                            // each row to space rows evenly.
                            layout.setPadding(0, dp2px(13), 0, 0);
                            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            for (ShipmentDetailInfoProps i : g.infoObjects) {
                                LinearLayout layout2 = new LinearLayout(mContext);
                                layout2.setOrientation(LinearLayout.HORIZONTAL);
                                layout2.setPadding(dp2px(13), 0, dp2px(13), dp2px(13));
                                layout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                TextView t1 = new TextView(mContext);
                                t1.setTextSize(18);
                                t1.setTextColor(mContext.getResources().getColor(R.color.warm_gray));

                                // Width 0 with weights 0.7 and 0.3 splits the row 70/30 between
                                // name and value whatever the text lengths.
                                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                param2.weight = 0.7f;
                                t1.setLayoutParams(param2);

                                t1.setText(i.name);
                                layout2.addView(t1);

                                TextView t2 = new TextView(mContext);
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                param.weight = 0.3f;
                                t2.setTextSize(18);
                                t2.setLayoutParams(param);
                                t2.setText(i.value);
                                layout2.addView(t2);

                                layout.addView(layout2);
                            }

                            View spacer = new View(mContext);
                            // A 1 dp warm-gray line closes each group and becomes the candidate
                            // separator to hide.
                            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(1));
                            spacer.setBackgroundResource(R.color.warm_gray);
                            spacer.setLayoutParams(spacerParams);
                            layout.addView(spacer);

                            lastView = spacer;

                            holderItem.mainLayout.addView(layout);
                        }
                    } else {
                        final EpemeralDataType eph = openEph;
                        detailList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int evIndex = ephemeralData.indexOf(eph);
                                EpemeralDataType ev = ephemeralData.get(evIndex);
                                // Adding the index marks this detail's order groups as open; the
                                // rebind then takes the expanded branch above for it.
                                ev.openOrders.add(index);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            if (lastView != null) {
                // INVISIBLE hides the final separator while keeping its space, so the card's
                // height does not shift.
                lastView.setVisibility(View.INVISIBLE);
            }

            // Expanded cards end here, so the stop-options action, bubble icons and stop-type
            // color below are not set for them.
            return;
        }

        // Stop options button
        holderItem.stopOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes mContext is a ShipmentDetailsActivity; any other context makes this cast
                // throw on click.
                ShipmentDetailsActivity sd = (ShipmentDetailsActivity) mContext;
                sd.actionStopOptions(locationViewModel);
            }
        });

        // Accessorials, exceptions and documents turn the stop-type label to the highlight color;
        // the notes icon shows without affecting it.
        boolean addHighlight = false;

        if (locationViewModel.shipmentStopNotes.size() == 0) {
            holderItem.notesIcon.setVisibility(View.GONE);
        } else {
            holderItem.notesIcon.setVisibility(View.VISIBLE);
        }

        if (locationViewModel.displayAccessorialIcon) {
            addHighlight = true;
            holderItem.accessorialsIcon.setVisibility(View.VISIBLE);
        } else {
            holderItem.accessorialsIcon.setVisibility(View.GONE);
        }

        if (locationViewModel.displayExceptionIcon) {
            addHighlight = true;
            holderItem.exceptionsIcon.setVisibility(View.VISIBLE);
        } else {
            holderItem.exceptionsIcon.setVisibility(View.GONE);
        }

        if (locationViewModel.shipmentStopDocumentCount > 0) {
            addHighlight = true;
            holderItem.documentsIcon.setVisibility(View.VISIBLE);
        } else {
            holderItem.documentsIcon.setVisibility(View.GONE);
        }

        if (addHighlight) {
            holderItem.stopTypeLabel.setTextColor(mContext.getResources().getColor(R.color.col_trimble_blue_mid));
        } else {
            holderItem.stopTypeLabel.setTextColor(mContext.getResources().getColor(R.color.ten_four_black));
        }

    }

    @Override
    public int getItemCount() {
        // Header plus locations, e.g. a header with 4 locations gives 5.
        int size = 0;
        if (mHeaderView != null) size = size + 1;
        size = size + mLocations.size();
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and position 5 with 4 locations becomes index 4,
        // which is not below 4 and so maps to upload.
        if (mHeaderView != null && position == 0) return ViewType.header.ordinal();
        if (mHeaderView != null) position = position - 1;
        if (position < mLocations.size()) {
            return ViewType.location.ordinal();
        }
        return ViewType.upload.ordinal();
    }

    /**
     * Logs the tap, then hands off to the activity's map choice when CoPilot is reported
     * installed, or opens Google Maps otherwise; if CoPilot is installed but the context is not a
     * ShipmentDetailsActivity, nothing opens.
     */
    private void openNavigationApp(ShipmentDetailLocationViewPropTypes loc){
        // Log that the user has clicked the "Directions" link
        ShipmentService.getInstance().postEventToFirebase(mContext, "ShipmentPageDirectionsSelected");

        //If CoPilot is installed lets start that navigation
        if (ShipmentService.getInstance().verifyIsCoPilotInstalled(mContext)) {
            if(mContext instanceof ShipmentDetailsActivity) {
                ShipmentService.getInstance().postEventToFirebase(mContext, "RoutingViaCoPilot");
                // Let the shipment details activity know we want to run CoPilot
                ShipmentDetailsActivity shipmentDetailsActivity = (ShipmentDetailsActivity) mContext;
                shipmentDetailsActivity.showMapSelection(loc.goToAddress, loc.coPilotAddress);
            }
        } else {
            ShipmentService.getInstance().postEventToFirebase(mContext, "RoutingViaGoogleMaps");

            //No CoPilot, default to using Google maps for navigation
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(loc.goToAddress));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Restricting the intent to the Google Maps package means it fails instead of offering
            // other map apps when that package is absent.
            mapIntent.setPackage("com.google.android.apps.maps");
            try {
                mContext.startActivity(mapIntent);
            } catch (ActivityNotFoundException ex){
                ShipmentService.getInstance().postEventToFirebase(mContext, "RoutingViaGoogleMapsFailure");
                Toast.makeText(mContext, "Directions not available", Toast.LENGTH_LONG).show();
            }
        }
    }
}
