/*
 * Robolectric test that starts AboutMeActivity through AppTest.start, then checks the title bar
 * text, the exact texts of bound views d and c, and the version text in e.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cynemex.ai5_version2.ui.AboutMeActivity;
import com.xinkaizhida.qianbizhinecz.R;

import org.junit.Test;

public class AboutMeActivityTest extends AppTest {

    @Test
    public void showsTitleConfigTextsAndVersion() {
        AboutMeActivity activity = start(AboutMeActivity.class);
        assertEquals("关于我们", ((TextView) activity.findViewById(R.id.mTitle)).getText().toString());
        assertEquals("客服QQ：800012345", activity.viewBinding.d.getText().toString());
        assertEquals("服务时间：工作日 9:00-18:00", activity.viewBinding.c.getText().toString());
        assertEquals("V4.0", activity.viewBinding.e.getText().toString());
    }
}
