/*
 * Holds a fixed map from ErrorCode values to readable English messages for HTTP, boot, purchase,
 * browser and argument failures, built once for each instance.
 */
package com.solvivo.checkout.controller;

import com.solvivo.core.constants.ErrorCode;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ErrorMessages {
   /**
    * Uses Kotlin's mapOf over key-message pairs, one pair per listed code. A code with no pair
    * here has no entry, so Map.get returns null for it. For example,
    * messages.get(ErrorCode.PURCHASE_TIMEOUT) gives "Purchase confirmation timeout", while
    * PURCHASE_FAILED gives "Purchase failed".
    */
   public final Map<ErrorCode, String> messages = MapsKt.mapOf(TuplesKt.to(ErrorCode.HTTP_REQUEST, "HTTP request error"), TuplesKt.to(ErrorCode.HTTP_BOOT_REQUEST, "HTTP boot request error"), TuplesKt.to(ErrorCode.HTTP_SESSION_REQUEST, "HTTP session request error"), TuplesKt.to(ErrorCode.HTTP_PRODUCTS_REQUEST, "HTTP products request error"), TuplesKt.to(ErrorCode.HTTP_PRICE_POINTS_REQUEST, "HTTP price points request error"), TuplesKt.to(ErrorCode.BOOT_INITIALIZATION, "Failed to initialize checkout. Check configuration values."), TuplesKt.to(ErrorCode.PURCHASE_CANCELED, "Purchase canceled"), TuplesKt.to(ErrorCode.PURCHASE_ALREADY_CANCELED, "Purchase already canceled"), TuplesKt.to(ErrorCode.PURCHASE_CLOSED_AND_CANCELED, "Purchase closed and canceled"), TuplesKt.to(ErrorCode.PURCHASE_FAILED, "Purchase failed"), TuplesKt.to(ErrorCode.PURCHASE_TIMEOUT, "Purchase confirmation timeout"), TuplesKt.to(ErrorCode.PURCHASE_CONFIRMATION_FAILED, "Purchase confirmation failed"), TuplesKt.to(ErrorCode.BROWSER_DISABLED_OR_NOT_AVAILABLE, "Supporting browser is disabled or not available. Re-enable supporting browser and try again"), TuplesKt.to(ErrorCode.BROWSER_CONNECTION_LOST, "Lost connection while trying to launch browser"), TuplesKt.to(ErrorCode.INVALID_ARGUMENT_PURCHASE_ID, "Invalid purchaseId"), TuplesKt.to(ErrorCode.UNKNOWN_ERROR, "Unknown error occurred"));
}
