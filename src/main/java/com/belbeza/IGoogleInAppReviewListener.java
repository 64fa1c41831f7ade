package com.belbeza;

public interface IGoogleInAppReviewListener
{
    /**
     * Called once per review request: true with an empty message when the flow finished, false
     * with a message when a step failed.
     */
    void OnReviewFlowComplete(boolean success, String message);
}
