package com.solvivo.core.config

/** The caller's settings: environment is "production", "sandbox", "development" or "staging". */
data class CheckoutConfig(val environment: String?)
