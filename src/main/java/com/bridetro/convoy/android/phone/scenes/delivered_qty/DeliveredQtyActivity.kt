/*
 * Shows one editable delivered-count row per order in the active shipment and sends the entered
 * counts when Save is tapped. onCreate builds every view once from DeliveredQtyViewModel, which
 * wraps the list DeliveredQuantityWorker returns. Each row's text watcher writes its count back
 * into that list and re-checks the Save button. Saving shows a progress dialog and hands the list
 * to the worker. An UpdateDeliveredPieceCountEvent then triggers a shipment fetch, and the
 * ShipmentReceivedEvent stores the shipment and closes the screen with RESULT_OK. Event delivery
 * and the dialog exist only between onResume and onPause.
 */
package com.bridetro.convoy.android.phone.scenes.delivered_qty

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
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
import androidx.core.content.res.ResourcesCompat

import com.bridetro.convoy.android.phone.R
import com.bridetro.convoy.android.phone.model.ShipmentResult
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment
import com.bridetro.convoy.android.phone.service.ShipmentService
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent
import com.bridetro.convoy.android.phone.service.event.UpdateDeliveredPieceCountEvent

import de.greenrobot.event.EventBus

class DeliveredQtyActivity : AppCompatActivity() {

    internal lateinit var deliveredQtyViewModel: DeliveredQtyViewModel
    private var scrollView: ScrollView? = null
    /**
     * Rebuilt in each onResume and set to null in onPause, so actionSave's show call does nothing
     * while no dialog exists.
     */
    var progressDialog: AlertDialog? = null
    var builder: AlertDialog.Builder? = null

    /**
     * Passed to ShipmentService as the tag of the shipment fetch.
     */
    private var TAG = "DeliveredQty"

    var worker = DeliveredQuantityWorker()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * EventBus finds these handlers by the onEvent name and the parameter type. This one runs
     * after the count update is reported and requests the shipment, whose arrival the next handler
     * takes.
     */
    fun onEvent(event: UpdateDeliveredPieceCountEvent) {
        ShipmentService.getInstance().getShipment(TAG)
    }

    /**
     * Stores the received shipment in ActiveShipment, then returns RESULT_OK to the caller and
     * closes; onPause then dismisses the progress dialog.
     */
    fun onEvent(event: ShipmentReceivedEvent) {
        val shipmentResult = event.responseObject as ShipmentResult
        ActiveShipment.getInstance().updateShipmentDetail(shipmentResult.Shipment, applicationContext, true)
        this.setResult(RESULT_OK)
        finish()
    }

    /**
     * Order matters: initView creates the lateinit view model that initButtons and setList read,
     * so calling them first would throw.
     */
    fun init() {
        initView()
        initButtons()
        setList()
    }

    private fun initView() {
        // Keeps the keyboard closed when the screen opens, even though every row holds an
        // EditText.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_delivered_qty)
        scrollView = findViewById<View>(R.id.delivered_qty_scroll_view) as ScrollView?
        deliveredQtyViewModel = DeliveredQtyViewModel(worker.getViewModel())
    }

    private fun setList() {
        deliveredQtyViewModel?.let {
            for (order in deliveredQtyViewModel.orderList) {
                inflateViewForListItem(order)
            }
        }
    }

    /**
     * The dialog stays up until the shipment arrives and the activity pauses or finishes.
     */
    private fun actionSave() {
        progressDialog?.show()
        worker.saveOrdersWithDeliveredQuantity(deliveredQtyViewModel.orderList)
    }

    /**
     * Sends nothing, but counts already typed stay in the list objects the rows edited.
     */
    private fun actionCancel() {
        this.setResult(RESULT_CANCELED)
        this.finish()
    }

    private fun initButtons() {
        this.findViewById<Button>(R.id.close_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                actionCancel()
            }
        })

        this.findViewById<Button>(R.id.save_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                actionSave()
            }
        })
        // Save starts enabled only if some order already has a count; the view model turned stored
        // 0s into null, so counts [0, 0] leave it disabled.
        this.findViewById<Button>(R.id.save_button).isEnabled = worker.shouldSaveButtonBeActive(deliveredQtyViewModel.orderList)
    }

    @SuppressLint("SetTextI18n")
    fun inflateViewForListItem(order: OrderWithDeliveredQty) {
        val itemView = layoutInflater.inflate(R.layout.list_item_delivered_qty, null)

        val orderScroller = this.findViewById<LinearLayout>(R.id.scroll_contents)
        orderScroller.addView(itemView)

        itemView.findViewById<TextView>(R.id.text_view_order_id).apply {
            // OrderID is nullable, so a missing ID shows as "Order null".
            text = "Order ${order.OrderID}"
        }

        itemView.findViewById<TextView>(R.id.text_view_stop_name).apply {
            text = order.StopName
        }

        itemView.findViewById<TextView>(R.id.text_view_product_description).apply {
            text = order.CommodityName
        }

        itemView.findViewById<TextView>(R.id.text_view_sku).apply {
            text = order.PieceDescription
        }


        val inputBoxRelativeLayout = itemView.findViewById<RelativeLayout>(R.id.layout_input_box)
        val qtyDeliveredTextView = itemView.findViewById<TextView>(R.id.text_view_label_qty_delivered)
        val buttonClearNote = itemView.findViewById<ImageView>(R.id.button_clear_note)

        val editText = (itemView.findViewById<TextView>(R.id.edit_text_delivered_qty) as EditText).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            // Only digits are accepted whatever the input-type flags allow, so the text parsed
            // below never holds a sign or a point.
            keyListener = DigitsKeyListener.getInstance("0123456789")
            // Nine digits always fit in the Int the count is parsed into.
            filters = arrayOf(InputFilter.LengthFilter(9))

            // A null count skips this block, leaving the field empty with the layout's default
            // styling.
            order.NewPieceCount?.let {
                var pieces = order.NewPieceCount.toString()

                // A 0 shows as empty, though the view model has normally already turned 0 into
                // null.
                if (pieces == "0")
                    pieces = ""

                if (pieces == "") {
                    buttonClearNote.visibility = View.GONE
                    inputBoxRelativeLayout.setBackgroundResource(R.drawable.round_top_solid_bottom)
                    qtyDeliveredTextView.setTextColor(ResourcesCompat.getColor(this@DeliveredQtyActivity.resources, R.color.ten_four_black, null))
                } else {
                    // A restored count only colours the label; the clear button and the background
                    // keep their layout defaults.
                    qtyDeliveredTextView.setTextColor(ResourcesCompat.getColor(this@DeliveredQtyActivity.resources, R.color.col_trimble_blue_mid, null))
                }

                // The watcher is added after this call, so restoring the text writes nothing back
                // to the order.
                setText(pieces)
            }

        }

        editText.addTextChangedListener(object: TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Typing "1" then "2" runs this twice, storing 1 and then 12.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s.toString().let {
                    if (it != "") {
                        editText.setTextColor(ResourcesCompat.getColor(resources, R.color.col_trimble_blue_mid, null))
                        val newEnteredValue = it.toInt()
                        order.NewPieceCount = newEnteredValue
                        // order is the object held in the list; updateOrder also copies the count
                        // to any other entry with the same guid.
                        deliveredQtyViewModel.updateOrder(order)
                        findViewById<Button>(R.id.save_button).isEnabled = worker.shouldSaveButtonBeActive(deliveredQtyViewModel.orderList)

                        buttonClearNote.visibility = View.VISIBLE
                        inputBoxRelativeLayout.setBackgroundResource(R.drawable.round_top_solid_bottom_selected)
                        qtyDeliveredTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.col_trimble_blue_mid, null))
                    } else {
                        // A cleared field is sent as 0, the stored count this screen shows as empty.
                        order.NewPieceCount = 0
                        // Save is not re-checked here; 0 is non-null, so shouldSaveButtonBeActive
                        // would still return true.
                        deliveredQtyViewModel.updateOrder(order)
                        editText.setTextColor(ResourcesCompat.getColor(resources, R.color.ten_four_black, null))
                        buttonClearNote.visibility = View.GONE
                        inputBoxRelativeLayout.setBackgroundResource(R.drawable.round_top_solid_bottom)
                        qtyDeliveredTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.ten_four_black, null))
                    }
                }
            }
        })

        buttonClearNote.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing fires onTextChanged with empty text, which stores 0 and resets the
                // styling.
                editText.text.clear()
            }

        })
    }


    /**
     * Hides the soft keyboard for the window that holds view; flag 0 sets no hide options.
     */
    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onPause() {
        removeProgressDialog()
        // Events posted while paused never reach this screen.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        setUpProgressDialog()
        // Drops every sticky event held by the default bus, for all subscribers.
        EventBus.getDefault().removeAllStickyEvents()
        // The check avoids a second registration, which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        super.onResume()
    }

    fun setUpProgressDialog() {
        progressDialog = getDialog().create()
        // findViewById can return null here, so the message is centred only when its view is
        // found.
        val textMessage = progressDialog?.findViewById<View>(android.R.id.message) as TextView?
        if (textMessage != null)
            textMessage.gravity = Gravity.CENTER_HORIZONTAL
    }

    fun removeProgressDialog() {
        progressDialog?.dismiss()
        // Left null until onResume builds a new dialog.
        progressDialog = null
    }

    /**
     * Each call returns a new builder with a fixed message and a ProgressBar as its view; the
     * builder field is not set.
     */
    fun getDialog(): AlertDialog.Builder {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Updating Shipment")
        val progressBar = ProgressBar(this)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        progressBar.layoutParams = params
        builder.setView(progressBar)
        return builder
    }
}
