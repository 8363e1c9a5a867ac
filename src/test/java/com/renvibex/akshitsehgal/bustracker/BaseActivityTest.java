package com.renvibex.akshitsehgal.bustracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash screen sends a tap to registration or to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private Intent tap() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.findViewById(R.id.activity_base).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapWithNobodySignedInOpensRegistration() {
        assertEquals(RegisterActivity.class.getName(), tap().getComponent().getClassName());
    }

    @Test
    public void tapAsSignedInSchoolOpensMain() {
        TestSupport.signIn("North#School");
        assertEquals(MainActivity.class.getName(), tap().getComponent().getClassName());
    }
}
