/*
 * Lets the user set an order exception's type and note, take photos and delete photos or the whole
 * exception. actionSave sends type and note first; once the server confirms, each local photo is
 * uploaded and the screen ends after the last upload answers. A server photo's delete ends the
 * screen with the changed view model, and deleting the exception also drops the order's cached
 * thumbnails. Each server call opens a progress dialog that finishWithResult closes.
 */
package com.bridetro.convoy.android.phone.scenes.exceptions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bridetro.convoy.android.phone.BaseActivity;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.entities.AddOrderException;
import com.bridetro.convoy.android.phone.model.ExceptionFile;
import com.bridetro.convoy.android.phone.scenes.stop_details.StopDetailsActivity;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.event.AddOrderExceptionEvent;
import com.bridetro.convoy.android.phone.service.event.AddOrderExceptionFileEvent;
import com.bridetro.convoy.android.phone.service.event.DeleteOrderExceptionEvent;
import com.bridetro.convoy.android.phone.service.event.DeleteOrderExceptionFileEvent;
import com.bridetro.convoy.android.phone.util.FileUtil;
import com.bridetro.convoy.android.phone.viewmodel.ExceptionViewModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adds, edits or deletes the exception of one freight order, with photos. Returns RESULT_OK once
 * the server has the change, or RESULT_RELAUNCH with the updated "viewModel" to be reopened.
 */
public class ExceptionsActivity extends BaseActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Read from the "viewModel" extra. Its image list holds local photo paths not yet sent, and
     * its exception files are the ones already on the server.
     */
    private ExceptionViewModel viewModel;
    private Spinner exceptionTypeSpinner;
    private EditText noteEditText;
    /**
     * Set by actionAddPhoto before the camera starts and read back in onActivityResult, because
     * the camera writes to this path.
     */
    private File photoFile;
    /**
     * The server file whose delete request is under way; it is removed from the view model when
     * DeleteOrderExceptionFileEvent arrives.
     */
    private ExceptionFile deletedFile;
    /**
     * Uploads still awaited after the exception was saved; it counts down to zero, and then the
     * screen finishes.
     */
    private int pendingUploads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exceptions);
        ShipmentService.getInstance().postEventToFirebase(this, "ExceptionViewed");

        viewModel = (ExceptionViewModel) getIntent().getSerializableExtra("viewModel");

        exceptionTypeSpinner = (Spinner) findViewById(R.id.exception_type_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                TenFourApplication.getInstance().getmExceptionListValues());
        exceptionTypeSpinner.setAdapter(adapter);
        // A stored position past the end of the list (for example 7 with 5 types) is not selected,
        // so the spinner keeps its first item.
        if (viewModel.getExceptionTypePositionInList() < adapter.getCount()) {
            exceptionTypeSpinner.setSelection(viewModel.getExceptionTypePositionInList());
        }

        noteEditText = (EditText) findViewById(R.id.exception_note);
        noteEditText.setText(viewModel.getNote());
        showFiles();
    }

    /**
     * One button per photo: the server's files delete on the server, unsent photos are dropped.
     */
    private void showFiles() {
        LinearLayout filesLayout = (LinearLayout) findViewById(R.id.exception_files);
        // The list is rebuilt from scratch on every call, so a removed photo's button disappears.
        filesLayout.removeAllViews();
        // The server file list may be null, while local images are iterated without that check.
        if (viewModel.getExceptionFiles() != null) {
            for (final ExceptionFile exceptionFile : viewModel.getExceptionFiles()) {
                Button button = new Button(this);
                button.setText("Delete " + exceptionFile.getDocumentDescription());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShipmentService.getInstance().postEventToFirebase(ExceptionsActivity.this, "DeleteExceptionFile");
                        deletedFile = exceptionFile;
                        showProgressDialog("Deleting photo...");
                        ShipmentService.getInstance().deleteOrderExceptionFile(TAG, exceptionFile);
                    }
                });
                filesLayout.addView(button);
            }
        }
        for (final String image : viewModel.getImages()) {
            Button button = new Button(this);
            button.setText("Remove " + new File(image).getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unsent photo is only deleted from storage and from the list, with no
                    // server call, and the buttons are redrawn at once.
                    new File(image).delete();
                    viewModel.getImages().remove(image);
                    showFiles();
                }
            });
            filesLayout.addView(button);
        }
    }

    public void actionAddPhoto(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/OrderExceptions/");
        // Creates Pictures/OrderExceptions if it is missing. The name joins the order number and
        // the capture time to the second, as EXCEPTION_<order>_<yyyyMMdd_HHmmss>.jpg.
        storageDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        photoFile = new File(storageDir, "EXCEPTION_" + viewModel.getOrderNumber() + "_" + timeStamp + ".jpg");
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request's result, accepted by the user, with the file actually written, adds
        // the path.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && photoFile.exists()) {
            viewModel.setImage(photoFile.getAbsolutePath());
            showFiles();
        }
    }

    public void actionSave(View view) {
        ShipmentService.getInstance().postEventToFirebase(this, "ExceptionCreated");
        // The spinner position indexes getOrderExceptionList, so that list must be in the same
        // order as getmExceptionListValues shown in the spinner. Its getValue is the type code
        // that is sent.
        int type = TenFourApplication.getInstance().getOrderExceptionList()
                .get(exceptionTypeSpinner.getSelectedItemPosition()).getValue();
        showProgressDialog("Saving exception...");
        ShipmentService.getInstance().addOrderException(TAG,
                new AddOrderException(viewModel.getFreightOrderId(), noteEditText.getText().toString(), type));
    }

    public void actionDeleteException(View view) {
        ShipmentService.getInstance().postEventToFirebase(this, "DeleteException");
        showProgressDialog("Deleting exception...");
        // The whole exception is identified by the freight order id alone.
        ShipmentService.getInstance().deleteOrderException(TAG, viewModel.getFreightOrderId());
    }

    public void actionClose(View view) {
        // Leaves with no result set, so the caller sees RESULT_CANCELED.
        FileUtil.clearUnsentFiles();
        finish();
    }

    public void onEvent(AddOrderExceptionEvent event) {
        // The count is set before any upload starts so that it covers them all. With 2 photos, the
        // second AddOrderExceptionFileEvent finishes the screen, and with none it finishes right
        // here.
        pendingUploads = viewModel.getImages().size();
        for (String image : viewModel.getImages()) {
            ShipmentService.getInstance().postEventToFirebase(this, "CreateExceptionFile");
            ShipmentService.getInstance().addOrderExceptionFile(TAG, viewModel.getFreightOrderId(), image);
        }
        if (pendingUploads == 0) {
            finishWithResult(RESULT_OK, null);
        }
    }

    public void onEvent(AddOrderExceptionFileEvent event) {
        // Decrements before comparing: 2 → 1 keeps waiting, and 1 → 0 finishes.
        if (--pendingUploads == 0) {
            finishWithResult(RESULT_OK, null);
        }
    }

    public void onEvent(DeleteOrderExceptionEvent event) {
        FileUtil.clearCachedThumbsByOrderNumber(this, viewModel.getOrderNumber());
        finishWithResult(RESULT_OK, null);
    }

    public void onEvent(DeleteOrderExceptionFileEvent event) {
        // Removed by equals from the list the caller will get. RESULT_RELAUNCH hands back the
        // updated model so the screen can reopen with the remaining files.
        viewModel.getExceptionFiles().remove(deletedFile);
        finishWithResult(StopDetailsActivity.RESULT_RELAUNCH, new Intent().putExtra("viewModel", viewModel));
    }

    private void finishWithResult(int resultCode, Intent data) {
        // The progress dialog the action opened is closed before the result is set and the
        // activity ends.
        dismissProgressDialog();
        setResult(resultCode, data);
        finish();
    }
}
