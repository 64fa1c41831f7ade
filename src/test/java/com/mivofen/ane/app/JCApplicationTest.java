package com.mivofen.ane.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCApplicationTest {
    @Test
    public void appStartsFromItsManifest() {
        JCApplication app = (JCApplication) RuntimeEnvironment.getApplication();
        assertEquals("com.belbeza.androidsupport.AppEventsListener", app.metadataReader.get("JCAppEventsListeners"));
    }
}
