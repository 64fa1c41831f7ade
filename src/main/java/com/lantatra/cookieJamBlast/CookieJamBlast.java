package com.lantatra.cookieJamBlast;

import com.mivofen.ane.Context;

/**
 * Empty subclass; all behavior comes from com.mivofen.ane.Context.
 */
public class CookieJamBlast extends Context {

}
