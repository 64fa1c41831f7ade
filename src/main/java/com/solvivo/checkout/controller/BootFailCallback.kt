package com.solvivo.checkout.controller

import com.solvivo.core.constants.ErrorCode

class BootFailCallback(private val controller: CheckoutController) : (String) -> Unit {
    override fun invoke(error: String) {
        CheckoutLogger.log(2, "BootService.initBoot", "Boot failed: $error")
        // No checkout is open yet, so the caller's screen is left as it is.
        controller.reportCheckoutError(ErrorCode.BOOT_INITIALIZATION, error, internalClose = false)
    }
}
