/*
 * Checks SharePrefHelper on the SHARE_LECHUANG file. An absent key reads as the empty string, and
 * a value set through one helper reads back through a new helper on the same file.
 */
package com.zalranex.numjiandang.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePrefHelperTest {

    @Test
    public void missingKeyGivesEmptyString() {
        assertEquals("", new SharePrefHelper(RuntimeEnvironment.getApplication(), "SHARE_LECHUANG").getSharePre("KEY"));
    }

    @Test
    public void setValueIsReadBack() {
        new SharePrefHelper(RuntimeEnvironment.getApplication(), "SHARE_LECHUANG").setSharePre("KEY", "abc");
        assertEquals("abc", new SharePrefHelper(RuntimeEnvironment.getApplication(), "SHARE_LECHUANG").getSharePre("KEY"));
    }
}
