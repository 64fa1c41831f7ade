package com.solvivo.checkout.network

/** The two outcomes of closing the transaction of one session on the service. */
class CloseTransactionCallback(
    val session: String,
    val onAlreadyCanceled: () -> Unit,
    val onCanceled: () -> Unit
)
