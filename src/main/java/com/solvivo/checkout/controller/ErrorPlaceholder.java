/*
 * Declares an empty final class with no members of its own.
 */
package com.solvivo.checkout.controller;

public final class ErrorPlaceholder {}
