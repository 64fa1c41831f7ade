package com.solvivo.core.models

/** An error as the caller receives it: the ErrorCode's code, its message and optional data. */
data class ErrorMessage(
    val code: Int,
    val message: String,
    val data: String?
)
