/*
 * Shows one row per accessorial type from the application-wide list, letting the user tick types
 * and attach notes for the shipment's freight order. Every tick, untick or keystroke builds a
 * SelectedAccessorial and hands it to the view model through addSelection. Save walks the view
 * model's selections and sends a post, put or delete request for each through ShipmentService,
 * marking only the final one as the last request. A PostAccessorialEvent then triggers a shipment
 * fetch, and the resulting ShipmentReceivedEvent updates ActiveShipment and closes the screen with
 * RESULT_OK. Event-bus registration and the progress dialog live only between onResume and
 * onPause.
 */
package com.bridetro.convoy.android.phone.scenes.accessorials

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox

import com.bridetro.convoy.android.phone.R
import com.bridetro.convoy.android.phone.TenFourApplication
import com.bridetro.convoy.android.phone.entities.DeleteAccessorial
import com.bridetro.convoy.android.phone.entities.PostAccessorial
import com.bridetro.convoy.android.phone.entities.PutAccessorial
import com.bridetro.convoy.android.phone.model.AccessorialType
import com.bridetro.convoy.android.phone.model.AccessorialTypeListResponse
import com.bridetro.convoy.android.phone.model.ShipmentResult
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment
import com.bridetro.convoy.android.phone.service.ShipmentService
import com.bridetro.convoy.android.phone.service.event.PostAccessorialEvent
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent
import com.bridetro.convoy.android.phone.viewmodel.AccessorialsViewModel
import com.bridetro.convoy.android.phone.viewmodel.SelectedAccessorial

import de.greenrobot.event.EventBus

class AccessorialsActivity : AppCompatActivity() {

    private var TAG = "ACCESSORIALS"
    private var scrollView: ScrollView? = null
    /**
     * Read from the intent extra in onCreate and used for the freight order id and the selection
     * list, so it must be set before any row is inflated.
     */
    internal lateinit var accessorialsViewModel: AccessorialsViewModel
    var accessorialTypeList: AccessorialTypeListResponse ? = null
    var builder: AlertDialog.Builder ? = null
    /**
     * Rebuilt on every onResume and set to null in onPause, so actionSave only shows it while the
     * activity is resumed.
     */
    var progressDialog: AlertDialog ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard closed on entry even though each row holds a note field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_accessorials)
        scrollView = findViewById(R.id.accessorial_scroll_view)
        // The cast throws if the extra is missing or of another type, so the launching screen must
        // always supply it.
        accessorialsViewModel = this.intent.getSerializableExtra("AccessorialsViewModel") as AccessorialsViewModel
        // If the application holds no list, or its types are null, no rows are drawn.
        accessorialTypeList = TenFourApplication.getInstance().accessorials
        setAccessorialList()
    }

    private fun setAccessorialList() {
        if (accessorialTypeList?.accessorialTypes != null) {
            for (accessorialType in accessorialTypeList?.accessorialTypes!!) {
                inflateViewForAccessorial(accessorialType)
            }
        }
    }

    /**
     * The loop index is compared with size minus one, so with three selections the counts are 0, 1
     * and 2, and only the request at count 2 is flagged as last.
     */
    fun actionSave() {
        progressDialog?.show()
        var accessorialCount = accessorialsViewModel.selectedAccessorialList.size
        var count = 0
        for(accessorial in accessorialsViewModel.selectedAccessorialList) {
            var isLastRequest =  count == (accessorialCount - 1)
            // A selection with no GUID is new and is posted; one with a GUID is deleted when its
            // delete flag is set and otherwise updated with its note.
            if (accessorial.FreightOrderAccessorialGUID == null) postAccessorial(accessorial, isLastRequest) else if(accessorial.DeleteAccessorial) deleteAccessorial(accessorial, isLastRequest) else putAccessorial(accessorial, isLastRequest)
            count += 1
        }
    }

    /**
     * The request carries the freight order id, the type code and the note; TAG is passed along to
     * the service call.
     */
    fun postAccessorial(value: SelectedAccessorial, isLastRequest: Boolean) {
        val accessorial: PostAccessorial = PostAccessorial(accessorialsViewModel.freightOrderId, value.AccessorialType, value.AccessorialNote)
        ShipmentService.getInstance().postAccessorial(TAG, accessorial, isLastRequest)
    }

    fun putAccessorial(value: SelectedAccessorial, isLastRequest: Boolean) {
        var accessorial: PutAccessorial = PutAccessorial(accessorialsViewModel.freightOrderId, value.FreightOrderAccessorialGUID, value.AccessorialNote)
        ShipmentService.getInstance().putAccessorial(TAG, accessorial, isLastRequest)
    }

    fun deleteAccessorial(value: SelectedAccessorial, isLastRequest: Boolean) {
        // Deletion needs only the order id and the existing GUID, not the note.
        var accessorial: DeleteAccessorial = DeleteAccessorial(accessorialsViewModel.freightOrderId, value.FreightOrderAccessorialGUID)
        ShipmentService.getInstance().deleteAccessorial(TAG, accessorial, isLastRequest)
    }

    fun actionCancel() {
        // Returns RESULT_CANCELED without sending any request.
        setResult(RESULT_CANCELED)
        finish()
    }

//    Each accessorial row is added to the linear layout. The top navigation buttons are also hooked up here
//    with an OnClickListener.
    fun inflateViewForAccessorial(accessorialType: AccessorialType) {
        val inflater = layoutInflater
        val accessorialView = inflater.inflate(R.layout.list_item_accessorial, null)
        val accessorialName = accessorialView.findViewById<TextView>(R.id.text_view_accessorial_type)


        accessorialName.text = accessorialType.accessorialName

        // These lookups hit shared views, so the touch and button listeners are set again for
        // every row with the same effect.
        val scrollContents = findViewById<LinearLayout>(R.id.scroll_contents)
        scrollContents.addView(accessorialView)

        scrollContents.setOnTouchListener { v, m ->
            hideKeyboard(applicationContext, scrollContents)
            // Returning true consumes the touch after the keyboard is hidden.
            true
        }

        findViewById<Button>(R.id.close_accessorials_button).setOnClickListener { v -> actionCancel() }


        findViewById<Button>(R.id.save_button).setOnClickListener { v -> actionSave() }

        val noteLayout = accessorialView.findViewById<RelativeLayout>(R.id.accessorial_note_layout)
        val editText = accessorialView.findViewById<EditText>(R.id.edit_text_note)
        editText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Each change builds a fresh selection with the full current text, a null GUID and the
            // delete flag false.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val accessorial = SelectedAccessorial(accessorialType.accessorialType, accessorialType.accessorialName, accessorialType.accessorialDescription, p0.toString(), null, false)
                accessorialsViewModel.addSelection(accessorial)
            }
        })

        // Clearing the text fires onTextChanged, so the view model gets a selection with an empty
        // note.
        accessorialView.findViewById<ImageView>(R.id.button_clear_note).setOnClickListener { view ->
            editText.text.clear()
        }

        val checkBox = accessorialView.findViewById<AppCompatCheckBox>(R.id.checkbox)

        // The watcher is already attached, so the setText below also sends the restored note back
        // through addSelection.
        if (accessorialsViewModel.isAccessorialSelected(accessorialType)) {
            val selectedAccessorial = accessorialsViewModel.getAccessorial(accessorialType)
            noteLayout.visibility = View.VISIBLE
            // Set before the checkbox listener is attached, so restoring the state does not
            // trigger it.
            checkBox.isChecked = true
            editText.setText(if (selectedAccessorial?.AccessorialNote != null) selectedAccessorial?.AccessorialNote else "")
        }
        else {
            noteLayout.visibility = View.GONE
            checkBox.isChecked = false
        }

        // Ticking adds a selection with the current note; unticking adds the same data with the
        // delete flag set to true.
        checkBox.setOnCheckedChangeListener { buttonView, status ->
            if (status) {
                noteLayout.visibility = View.VISIBLE
                val accessorial = SelectedAccessorial(accessorialType.accessorialType, accessorialType.accessorialName, accessorialType.accessorialDescription, editText.text.toString(), null, false)
                accessorialsViewModel.addSelection(accessorial)
            }
            else {
                noteLayout.visibility = View.GONE
                val accessorial = SelectedAccessorial(accessorialType.accessorialType, accessorialType.accessorialName, accessorialType.accessorialDescription, editText.text.toString(), null, true)
                accessorialsViewModel.addSelection(accessorial)
            }
        }
    }

    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard with no extra conditions, using the scroll contents' window
        // token.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * A posted accessorial triggers a fresh shipment fetch, tagged "Accessorials", so the result
     * arrives as a ShipmentReceivedEvent.
     */
    fun onEvent(event: PostAccessorialEvent) {
        ShipmentService.getInstance().getShipment("Accessorials")
    }

    fun onEvent(event: ShipmentReceivedEvent) {
        val shipmentResult: ShipmentResult = event.responseObject as ShipmentResult
        // Stores the fetched shipment detail before the result is set and the activity finishes.
        ActiveShipment.getInstance().updateShipmentDetail(shipmentResult.Shipment, applicationContext, true)
        setResult(RESULT_OK)
        finish()
    }

    override fun onPause() {
        removeProgressDialog()
        // Unregistering here stops bus events from reaching this activity while it is paused.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        setUpProgressDialog()
        // Sticky events are cleared before registering so that old ones are not delivered on
        // register.
        EventBus.getDefault().removeAllStickyEvents()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onResume()
    }

    fun setUpProgressDialog() {
        progressDialog = getDialog().create()
        // The message view is looked up before the dialog is shown, and the safe calls leave the
        // gravity unchanged when the lookup returns null.
        val textView: TextView? = progressDialog?.findViewById(android.R.id.message) as TextView?
        textView?.gravity = Gravity.CENTER_HORIZONTAL
    }

    fun removeProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun getDialog(): AlertDialog.Builder {
        // The builder holds a fixed "Updating Shipment" message with an indeterminate ProgressBar
        // as its custom view.
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage("Updating Shipment")
        val progressBar = ProgressBar(this)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        progressBar.layoutParams = params
        dialog.setView(progressBar)
        return dialog
    }
}
