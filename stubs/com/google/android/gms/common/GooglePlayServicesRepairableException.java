package com.google.android.gms.common;

/** Stand-in for Play services' exception: Play services are there but need a repair or update. */
public class GooglePlayServicesRepairableException extends Exception {
}
