/*
 * Singleton that runs the Google Play in-app review flow and reports the outcome through a
 * listener. The constructor looks up Unity's `currentActivity` field once and creates the
 * ReviewManager. After that, getActivity reads the field on every call, so it returns whatever
 * activity is current. `PerformInAppReview` first requests a ReviewInfo, and only on success
 * launches the flow on the current activity.
 */
package com.belbeza;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.lang.reflect.Field;

public class GoogleInAppReview
{
  /**
   * Created eagerly when the class loads, so the reflective lookup and ReviewManager creation
   * happen at that moment.
   */
  final static GoogleInAppReview _instance = new GoogleInAppReview();
  /**
   * Fallback activity that callers can set. It is used only when the reflected field is
   * unavailable or reading it throws.
   */
  public static Activity _activity = null;

  private Class<?> _unityPlayerClass = null;
  private Field _unityPlayerActivityField = null;

  private ReviewManager _manager;

  GoogleInAppReview()
  {
    try
    {
      _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
      _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
      // Runs only if both lookups above succeeded; otherwise `_manager` stays null.
      _manager = ReviewManagerFactory.create(getActivity());
    }
    catch(ClassNotFoundException cnf)
    {
      Log.i("Unity", "could not find UnityPlayer class: " + cnf.getMessage());
    }
    catch(NoSuchFieldException nsf)
    {
      Log.i("Unity", "could not find currentActivity field: " + nsf.getMessage());
    }
    catch(Exception e)
    {
      Log.i("Unity", "unknown exception occurred locating getActivity(): " + e.getMessage());
    }
  }

  /**
   * Reads the field on each call instead of caching, so it always sees the player's current
   * activity.
   */
  Activity getActivity()
  {
    if(_unityPlayerActivityField != null)
    {
      try
      {
        Activity activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
        if(activity == null)
        {
          Log.e("Unity",
                          "Something has gone terribly wrong. The Unity Activity does not exist. This could be " +
                                          "due to a low memory situation");
        }

        // A null activity is returned after logging; it does not fall back to `_activity`.
        return activity;
      }
      catch(Exception e)
      {
        Log.i("Unity", "error getting currentActivity: " + e.getMessage());
      }
    }

    // Reached when the field was never found or reading it threw.
    return _activity;
  }

  public static GoogleInAppReview instance()
  {
    return _instance;
  }

  public void PerformInAppReview(final IGoogleInAppReviewListener listener)
  {

    // The outer listener handles the request stage. The nested listener handles the launch, and
    // each failure path reports false with the exception message.
    Task<ReviewInfo> request = _manager.requestReviewFlow();
    request.addOnCompleteListener(task ->
    {
      if(task.isSuccessful())
      {
        ReviewInfo reviewInfo = task.getResult();
        Task<Void> flow = _manager.launchReviewFlow(getActivity(), reviewInfo);
        flow.addOnCompleteListener(task1 ->
        {
          if(task1.isSuccessful())
          {
            // True means only that the launch task succeeded.
            listener.OnReviewFlowComplete(true, "");
          }
          else
          {
            Exception ex = task1.getException();
            listener.OnReviewFlowComplete(false, "RequestReviewFlow failed. Message: " + ex.getMessage());
          }
        });
      }
      else
      {
        Exception ex = task.getException();
        listener.OnReviewFlowComplete(false, "RequestReviewFlow failed. Message: " + ex.getMessage());
      }
    });
  }
}
