/*
 * Shows a menu of stop actions and returns the user's choice to the calling activity as a result
 * code. Intent extras decide whether the details and delivered-quantity rows are shown. Each
 * button sets its own code (60 to 63) and finishes.
 */
package com.bridetro.convoy.android.phone.scenes.stop_options

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.bridetro.convoy.android.phone.BaseActivity
import com.bridetro.convoy.android.phone.R

class StopOptionsActivity : BaseActivity() {

    lateinit var buttonStopDetails : Button
    lateinit var buttonDeliveredQty : Button
    lateinit var buttonStopNotes : Button
    lateinit var buttonStopDocument : Button
    internal var hasDeliveredQty = false
    lateinit var layoutDeliveredQty : RelativeLayout
    lateinit var layoutDetails : RelativeLayout

    /**
     * These are passed to setResult as the result code, so the caller tells the choices apart by
     * resultCode rather than by request code.
     */
    internal val STOP_DETAILS = 60
    internal val STOP_NOTES = 61
    internal val STOP_DOCUMENT = 62
    internal val DELIVERED_QTY = 63

    internal var showDetails = true;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stop_options)

        hasDeliveredQty = intent.getBooleanExtra("hasDeliveredQty", false)
        // Details are shown unless the caller passes false. The delivered-quantity row is hidden
        // unless the caller passes true.
        showDetails = intent.getBooleanExtra("showDetails", true)

        initButtons()
    }

    private fun initButtons() {

        layoutDeliveredQty = findViewById(R.id.delivered_qty_layout) as RelativeLayout
        layoutDetails = findViewById(R.id.details_layout) as RelativeLayout

        // When details are hidden, buttonStopDetails is never assigned, and nothing else here
        // reads it.
        if (showDetails) {
            buttonStopDetails = findViewById(R.id.button_stop_details) as Button
            buttonStopDetails.setOnClickListener {
                setResult(STOP_DETAILS)
                finish()
            }
        } else {
            layoutDetails.visibility = View.GONE
        }

        buttonStopNotes = findViewById(R.id.button_stop_notes) as Button
        buttonStopNotes.setOnClickListener {
            setResult(STOP_NOTES)
            finish()
        }
        buttonStopDocument = findViewById(R.id.button_stop_document) as Button
        buttonStopDocument.setOnClickListener {
            setResult(STOP_DOCUMENT)
            finish()
        }

        if (hasDeliveredQty) {
            layoutDeliveredQty.visibility = View.VISIBLE
            buttonDeliveredQty = findViewById(R.id.button_delivered_qty) as Button
            buttonDeliveredQty.setOnClickListener {
                setResult(DELIVERED_QTY)
                finish()
            }
        } else {
            layoutDeliveredQty.visibility = View.GONE
        }
    }

    /**
     * Finishing without setResult gives the caller the default RESULT_CANCELED, which matches none
     * of the four option codes.
     */
    fun actionBack(view: View) {
        finish()
    }
}
