/*
 * Callback through which DynamicLinks delivers a resolved deep link as a string, empty when none
 * was found or resolution failed.
 */
package com.belbeza;

public interface IDynamicLinkListener
{
    void onDynamicLinkResolved(String deeplink);
}
