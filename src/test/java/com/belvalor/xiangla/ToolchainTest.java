package com.belvalor.xiangla;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolchainTest {
    @Test
    public void name() {
        assertEquals("想啦", RuntimeEnvironment.getApplication().getString(com.belvalor.xiangla.activity.R.string.app_name));
    }
}
