/*
 * Builds, once at class load, a lookup from each ErrorCode ordinal to a case number for the four
 * purchase error codes.
 */
package com.solvivo.checkout.controller;

import com.solvivo.core.constants.ErrorCode;

// Maps ErrorCode ordinals to switch case indices.
public abstract class ErrorCodeSwitchMap {
   public static final int[] caseIndexByOrdinal;

   static {
      // The array has one slot per ErrorCode, so any code not assigned below, such as
      // HTTP_REQUEST, keeps the value 0.
      int[] mapping = new int[ErrorCode.values().length];
      // Each entry has its own try, so a missing constant skips only that entry.
      try {
         mapping[ErrorCode.PURCHASE_FAILED.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[ErrorCode.PURCHASE_CANCELED.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[ErrorCode.PURCHASE_CLOSED_AND_CANCELED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[ErrorCode.PURCHASE_CONFIRMATION_FAILED.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      caseIndexByOrdinal = mapping;
   }
}
