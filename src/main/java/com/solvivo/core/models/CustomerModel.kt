/*
 * Holds a customer's id and email address.
 */
package com.solvivo.core.models

data class CustomerModel(
    val id: String,
    val email: String
)
