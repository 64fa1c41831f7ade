package com.solvivo.checkout.controller

/** The SDK is used before it is configured, e.g. before the boot answered. */
class CheckoutConfigException(cause: Throwable) : Exception(cause)
