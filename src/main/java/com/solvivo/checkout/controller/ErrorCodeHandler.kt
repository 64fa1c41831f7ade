/*
 * Maps each ErrorCode to the host notification, for use as an error callback. It always clears the
 * purchase-in-progress flag first. Cancellations close the server transaction before anything is
 * reported, and every other code goes straight to reportCheckoutError, which by default clears the
 * session and returns to the calling activity.
 */
package com.solvivo.checkout.controller

import com.solvivo.checkout.network.ApiClient
import com.solvivo.checkout.network.CloseTransactionCallback
import com.solvivo.core.constants.ErrorCode

class ErrorCodeHandler(private val controller: CheckoutController) : (ErrorCode) -> Unit {
    override fun invoke(error: ErrorCode) {
        controller.isPurchaseInProgress = false
        with(controller) {
            when (error) {
                ErrorCode.PURCHASE_CANCELED, ErrorCode.PURCHASE_CLOSED_AND_CANCELED -> {
                    // Captured locally because reportCheckoutError resets currentSession to an
                    // empty string. The close request and its callback still use the session that
                    // was being cancelled.
                    val session = currentSession

                    // Which of the two codes reaches the host depends on which lambda
                    // CloseTransactionCallback calls once the close request finishes.
                    ApiClient.closeTransaction(
                        session,
                        CloseTransactionCallback(session,
                            {
                                reportCheckoutError(ErrorCode.PURCHASE_ALREADY_CANCELED)
                            },
                            {
                                reportCheckoutError(ErrorCode.PURCHASE_CANCELED)
                            })
                    )
                }
                ErrorCode.PURCHASE_FAILED -> {
                    reportCheckoutError(error)
                }
                ErrorCode.PURCHASE_CONFIRMATION_FAILED -> {
                    reportCheckoutError(error)
                }
                else -> {
                    reportCheckoutError(error)
                }
            }
        }
    }
}
