/*
 * Reads any Firebase Dynamic Link from the intent that launched Unity's activity and passes it to
 * an IDynamicLinkListener as a string. The activity is found reflectively and cached, as in the
 * other helpers of this package. When there is no link, or resolution fails, the listener receives
 * an empty string instead of a URL.
 */
package com.belbeza;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.lang.reflect.Field;

public class DynamicLinks
{
  static Activity activity = null;

  /**
   * While the cached value is null, each call repeats the reflective read. A failure is logged and
   * returns null.
   */
  static Activity getActivity()
  {
    final String LOG_TAG = "Unity";

    if(activity == null)
    {
      try
      {
        Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        Field field = unityPlayerClass.getField("currentActivity");
        activity = (Activity)field.get(unityPlayerClass);

        if(activity == null)
        {
          Log.e(LOG_TAG,
                          "Something has gone terribly wrong. The Unity Activity does not exist. This could be " +
                                          "due to a low memory situation");
        }
      }
      catch(Exception e)
      {
        Log.i(LOG_TAG, "error getting currentActivity: " + e.getMessage());
      }
    }

    return activity;
  }

  /**
   * The activity must be non-null here, because its intent is read directly. Both listeners are
   * registered with the activity, which ties them to that activity's lifecycle under the Tasks
   * API.
   */
  public static void tryGetDynamicDeepLink(IDynamicLinkListener listener)
  {
    Activity activity = DynamicLinks.getActivity();

    FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>()
                    {
                      @Override
                      public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData)
                      {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // Null data means the launch intent carried no dynamic link.
                        if(pendingDynamicLinkData != null)
                        {
                          deepLink = pendingDynamicLinkData.getLink();

                          Log.w("DynamicLinks", "getDynamicLink:onSuccess: " + deepLink);
                          // The link itself can still be null, and that case is also reported as
                          // an empty string.
                          listener.onDynamicLinkResolved(deepLink != null ? deepLink.toString() : "");
                        }
                        else
                        {
                          listener.onDynamicLinkResolved("");
                        }
                      }
                    })
                    .addOnFailureListener(activity, new OnFailureListener()
                    {
                      @Override
                      public void onFailure(Exception e)
                      {
                        Log.w("DynamicLinks", "getDynamicLink:onFailure", e);
                        // Failures reach the listener the same way as "no link", so it cannot tell
                        // them apart.
                        listener.onDynamicLinkResolved("");
                      }
                    });
  }
}
