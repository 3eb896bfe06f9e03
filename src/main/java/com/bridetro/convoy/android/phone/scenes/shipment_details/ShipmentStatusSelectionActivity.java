/*
 * Shows the shipment statuses as a tappable list, lets the driver pick one or end the shipment,
 * and reacts to the service's replies. onCreate reads the current status code from the intent,
 * then fills the list from the application-wide cache. When the cache is empty, it requests the
 * list from the server and fills it in the OrderStatusesReceivedEvent handler. Choosing a status
 * sends an update: the reply either returns the status to the caller through setResult or, for
 * Complete, cancels the heartbeat alarm, clears preferences and restarts at login. Ending the
 * shipment after confirmation cancels tracking, and the TrackingCanceledEvent handler clears state
 * and reboots the app.
 */
package com.bridetro.convoy.android.phone.scenes.shipment_details;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridetro.convoy.android.phone.BaseActivity;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.model.Status;
import com.bridetro.convoy.android.phone.model.StatusEnum;
import com.bridetro.convoy.android.phone.model.StatusesResponse;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.event.OrderStatusUpdatedEvent;
import com.bridetro.convoy.android.phone.service.event.OrderStatusesReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.TrackingCanceledEvent;
import com.bridetro.convoy.android.phone.tracking.HeartbeatAlarmReceiver;

import java.util.HashMap;
import java.util.List;

public class ShipmentStatusSelectionActivity extends BaseActivity
{

	private String mCurrentPhotoPath;

	public static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Extra key under which the chosen Status is returned to the calling activity with RESULT_OK.
	 */
	public static final String RESULT_STATUS = "result_status";
	public static final String RESULT_UPLOAD_POD_AND_COMPLETE = "RESULT_UPLOAD_POD_AND_COMPLETE";
	public static final String PARAM_SHIPMENT = "shipment";
	/**
	 * Status code of the current shipment, read from the PARAM_SHIPMENT extra with 0 as the
	 * default; the list row with an equal value gets the checkmark.
	 */
	private int statusType;

	private LinearLayout mStatusSelectionLinearLayout;
	private Button mEndTrackingButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shipment_status_selection);

		statusType = getIntent().getIntExtra(PARAM_SHIPMENT, 0);

		// Tapping the root layout closes the screen without setting a result.
		findViewById(R.id.activity_shipment_status_selection).setOnClickListener(
			getRootViewOnclickListener());

		mStatusSelectionLinearLayout = (LinearLayout) findViewById(R.id.status_selection_layout);

		mEndTrackingButton = (Button) findViewById(R.id.end_tracking_button);
		mEndTrackingButton.setOnClickListener(getEndTrackingOnclickListener());

		List<Status> statusList = TenFourApplication.getInstance().getStatusList();
		// A cached non-empty list is reused; otherwise a progress dialog stays up until the server
		// reply arrives.
		if ((statusList != null) && (statusList.size() > 0))
		{
			updateDisplayStatusChoices(statusList);
		}
		else
		{
			loadStatusesFromServer();
		}
	}

	private View.OnClickListener getOnClickStatus(final Status status)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HashMap<String, String> params = new HashMap<>();
				params.put("Status", status.getName());

				updateStatus(status);
			}
		};
	}

	private View.OnClickListener getRootViewOnclickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		};
	}

	private View.OnClickListener getEndTrackingOnclickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ShipmentStatusSelectionActivity.this, R.style.Dialog);
				builder.setMessage("Are you sure you want to end this shipment?");

				// Only the confirm button acts, and its progress dialog stays up until a handler
				// dismisses it.
				builder.setPositiveButton("End Shipment", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showProgressDialog("Ending shipment...");
						ShipmentService.getInstance().cancelTracking(TAG);
						ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "EndShipmentPressed");
					}
				});
				builder.setNegativeButton("Cancel", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		};
	}

	private void finishWithStatus(Status status)
	{
		ShipmentService.getInstance().postEventToFirebase(this, "UPDATE_LOAD_STATUS_PRESSED");

		Intent intent = new Intent();
		intent.putExtra(RESULT_STATUS, status);
		setResult(RESULT_OK, intent);

		finish();
	}

	private void updateDisplayStatusChoices(List<Status> statusList)
	{
		for (Status status : statusList)
		{
			// Each status gets its own inflated row, appended to whatever the layout already
			// holds.
			View v = getLayoutInflater().inflate(R.layout.list_item_shipment_status, null);
			TextView textView = (TextView) v.findViewById(R.id.text_view);
			View checkMarkImageView = v.findViewById(R.id.checkmark_image_view);

			checkMarkImageView.setVisibility((status.getValue() == statusType) ? View.VISIBLE : View.GONE);
			textView.setText(status.getName());
			v.setOnClickListener(getOnClickStatus(status));

			mStatusSelectionLinearLayout.addView(v);
		}
	}

	private void loadStatusesFromServer()
	{
		showProgressDialog();
		ShipmentService.getInstance().getOrderStatuses(TAG);
	}

	public void onEvent(OrderStatusesReceivedEvent event)
	{
		StatusesResponse response = event.getResponseObject();

		// Caches the list application-wide so later openings of this screen skip the request.
		TenFourApplication.getInstance().setStatusList(response.getShipmentStatusTypes());
		updateDisplayStatusChoices(response.getShipmentStatusTypes());

		dismissProgressDialog();
	}

	private void updateStatus(Status status)
	{
		showProgressDialog("Updating order status...");
		Preferences p = PreferencesManager.getInstance().getPreferences();
		// Stores -1 as the last status type and saves the preferences before sending the update.
		p.setLastStatusType(-1);
		PreferencesManager.getInstance().savePreferences(p);
		ShipmentService.getInstance().updateOrderStatus(TAG, status.getValue());
	}

	public void onEvent(OrderStatusUpdatedEvent event)
	{
		// A Complete reply ends the flow: the alarm is cancelled, login starts in a fresh task,
		// and preferences are cleared. Any other status is handed back to the caller.
		if(event.getResponseObject().getStatusEnum().equals(StatusEnum.Complete))
		{
			cancelAlarmManager();
			Log.d("TRACKING", "START LoginActivity() via OrderStatusUpdatedEvent via ShipmentStatusSelectionActivity");
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("completedShipment", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			PreferencesManager.getInstance().clearPreferences();

			dismissProgressDialog();
		}
		else
		{
			finishWithStatus(event.getResponseObject());

			dismissProgressDialog();
		}
	}

	public void onEvent(TrackingCanceledEvent event)
	{
		// Clears the same state as a completed status, then restarts the app instead of opening
		// login directly.
		cancelAlarmManager();
		PreferencesManager.getInstance().clearPreferences();
		dismissProgressDialog();
		rebootApp();
	}

	private void cancelAlarmManager()
	{
		Log.d(TAG, "cancelAlarmManager");
		Context context = getBaseContext();
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent heartbeatIntent = new Intent(context, HeartbeatAlarmReceiver.class);
		// The PendingIntent uses the same receiver component, request code 0 and no flags, so
		// cancel stops only an alarm scheduled with an equal PendingIntent.
		PendingIntent heartbeatPendingIntent = PendingIntent.getBroadcast(context, 0, heartbeatIntent, 0);
		alarmManager.cancel(heartbeatPendingIntent);
	}
}
