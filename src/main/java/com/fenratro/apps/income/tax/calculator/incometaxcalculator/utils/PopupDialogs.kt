/*
 * Builds the rate-app Dialog from the dialog_rate_app layout, wires the caller's listeners to its
 * two buttons and returns it already shown. Neither button closes the dialog here, so dismissing
 * it is up to the listeners.
 */
package com.fenratro.apps.income.tax.calculator.incometaxcalculator.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.RatingBar

import com.fenratro.apps.income.tax.calculator.incometaxcalculator.R

class PopupDialogs {

    /**
     * Click callback that also receives the RatingBar value read at the moment Submit was pressed.
     */
    interface OnCustomClickListener {
        fun onClick(v: View, rating: Float)
    }

    companion object {

        /**
         * Shows the rate dialog: Later calls laterListener, Submit calls submitListener with the
         * rating that is set on the RatingBar.
         */
        fun createRateAppDialog(activity: Activity, laterListener: View.OnClickListener,
                                submitListener: OnCustomClickListener): Dialog {
            val dialog = Dialog(activity)
            dialog.setContentView(R.layout.dialog_rate_app)
            dialog.findViewById<Button>(R.id.btnLater).setOnClickListener(laterListener)
            dialog.findViewById<Button>(R.id.btnSubmit).setOnClickListener { view ->
                submitListener.onClick(view, dialog.findViewById<RatingBar>(R.id.ratingBar).rating)
            }
            dialog.show()
            // Returned so that the caller's listeners can dismiss it.
            return dialog
        }
    }
}
