package com.welvavex.ag.nabu;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resource pipeline: aapt's R ids resolve against the resource apk that Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void generatedIdsResolveInTheResourceApk() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.welvavex.ag.nabu", app.getPackageName());
        assertEquals(app.getString(R.string.app_name), app.getString(com.welvavex.ag.R.string.app_name));
    }
}
