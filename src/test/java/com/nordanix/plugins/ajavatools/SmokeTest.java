package com.nordanix.plugins.ajavatools;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appName() {
        assertEquals("Blammo", RuntimeEnvironment.getApplication().getString(com.nordanix.zamf1.R.string.app_name));
    }
}
