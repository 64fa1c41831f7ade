package com.solvivo.checkout.network

/** Receives why a request failed: the connection's error or the service's status and answer. */
class ErrorCallback(val onFail: (String) -> Unit)
