/*
 * Shows a tappable list of document types and returns the chosen one to the calling activity as
 * its result. onCreate uses the list cached on the application singleton when that list is
 * non-empty. Otherwise it shows a progress dialog and requests the list through ShipmentService,
 * and onEvent later caches the list, builds the rows and dismisses the dialog. Tapping a row puts
 * that DocumentType in the result Intent under DOCUMENT_TYPE with RESULT_OK and finishes the
 * screen.
 */
package com.bridetro.convoy.android.phone.scenes.document_type_selection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetro.convoy.android.phone.BaseActivity;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.model.DocumentType;
import com.bridetro.convoy.android.phone.model.DocumentTypesResponse;
import com.bridetro.convoy.android.phone.model.Shipment;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.event.DocumentTypesResponseEvent;

import java.util.List;

public class DocumentTypeSelectionActivity extends BaseActivity {
    /**
     * The key under which the caller finds the selected DocumentType in the result Intent.
     */
    public static final String DOCUMENT_TYPE = "document_type";
    private Shipment mShipment;
    /**
     * The container that receives one inflated row for each document type.
     */
    private LinearLayout mStatusSelectionLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document_type_selection);

        findViewById(R.id.activity_shipment_status_selection);
        mStatusSelectionLinearLayout = (LinearLayout) findViewById(R.id.status_selection_layout);
        List<DocumentType> documentTypeList = TenFourApplication.getInstance().getDocumentTypes();

        // A null or empty cache sends the request to the server. A filled cache builds the rows at
        // once, with no progress dialog.
        if (documentTypeList != null && documentTypeList.size() > 0) {
            updateDisplayStatusChoices(documentTypeList);
        } else {
            loadDocumentTypesFromServer();
        }
    }

    /**
     * Each row gets its own listener that captures its DocumentType, so a tap returns exactly that
     * row's type.
     */
    private View.OnClickListener getOnClickStatus(final DocumentType documentType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithDocumentType(documentType);
            }
        };
    }

    private void finishWithDocumentType(DocumentType documentType) {
        Intent data = new Intent();
        // putExtra with an object accepts only Serializable or Parcelable values, so DocumentType
        // must be one of them.
        data.putExtra(DOCUMENT_TYPE, documentType);

        // Activity finished ok, return the data
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Create a row for each document type, and add it to the layout.
     * @param documentTypes - List of document types to display.
     */
    private void updateDisplayStatusChoices(List<DocumentType> documentTypes) {
        for(DocumentType documentType : documentTypes) {
            // The row is inflated with a null parent, so its root layout params are not applied;
            // addView then attaches it with the container's default params.
            View statusRow = getLayoutInflater().inflate(R.layout.list_item_shipment_status, null);

            TextView statusTextView = (TextView) statusRow.findViewById(R.id.text_view);
            View mSelectedImageView = statusRow.findViewById(R.id.checkmark_image_view);

            statusTextView.setText(documentType.getDocumentTypeName());
            // The checkmark from the shared row layout is hidden on every row, so no type is shown
            // as already chosen.
            mSelectedImageView.setVisibility(View.GONE);

            statusRow.setOnClickListener(getOnClickStatus(documentType));

            mStatusSelectionLinearLayout.addView(statusRow);
        }
    }

    private void loadDocumentTypesFromServer() {
        showProgressDialog();
        // Records a "GetDocumentTypes" event, then sends the request tagged with TAG. The reply
        // comes back later through onEvent, which closes the dialog opened here.
        ShipmentService.getInstance().postEventToFirebase(this, "GetDocumentTypes");
        ShipmentService.getInstance().getDocumentTypes(TAG);
    }

    /////////////////////////////////////////////////
    // Events
    ////////////////////////////////////////////////
    public void onEvent(DocumentTypesResponseEvent event) {
        DocumentTypesResponse documentTypesResponse = event.getResponseObject();
        // The list is cached first, so later openings of this screen take the cached path in
        // onCreate and skip the server call.
        TenFourApplication.getInstance().setDocumentTypes(documentTypesResponse.getDocumentTypes());
        updateDisplayStatusChoices(documentTypesResponse.getDocumentTypes());
        TenFourApplication.getInstance().signatureCaptureCheck();
        // The dialog is dismissed only after the rows have been added and signatureCaptureCheck
        // has run.
        dismissProgressDialog();
    }
}
