/*
 * Declares an empty final class with no fields or methods.
 */
package com.solvivo.checkout.controller;

public final class ErrorMarker {}
