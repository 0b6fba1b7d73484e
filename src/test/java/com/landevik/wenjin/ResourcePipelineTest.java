package com.landevik.wenjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.landevik.qqhr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** aapt's resources, pinned by public.xml, are the ones the given R.java names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void layoutInflatedUnderRobolectricFindsViewsByGivenIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.normalTheme);
        activity.setContentView(R.layout.layout_usual_activity_head);
        TextView title = (TextView) activity.findViewById(R.id.tv_usual_activity_head);
        title.setText("标题");
        assertTrue(activity.findViewById(R.id.rl_head_background) != null);
        assertTrue(activity.findViewById(R.id.tv_right) instanceof TextView);
        assertEquals("问津新闻", activity.getString(R.string.app_name));
    }
}
