/*
 * Checks under Robolectric that the app's resources resolve. The education layout must inflate
 * with its text view and two buttons under UnityThemeSelector. The manifest's label, icon and
 * theme, three install strings and the translucent theme's window attributes must have the
 * expected values.
 */
package com.valdano.summercampar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void educationLayoutInflatesWithItsViewsAndStrings() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The theme is set before setContentView so that the layout inflates with it.
        activity.setTheme(R.style.UnityThemeSelector);
        activity.setContentView(R.layout.__arcore_education);
        assertNotNull((TextView) activity.findViewById(R.id.__arcore_messageText));
        assertEquals("Cancel", ((Button) activity.findViewById(R.id.__arcore_cancelButton)).getText().toString());
        assertEquals("Continue", ((Button) activity.findViewById(R.id.__arcore_continueButton)).getText().toString());
    }

    @Test
    public void manifestStringsIconAndThemesResolve() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Resources resources = activity.getResources();
        // The application label is expected to equal the app_name string.
        assertEquals(activity.getString(R.string.app_name), activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        assertEquals(R.drawable.app_icon, activity.getApplicationInfo().icon);
        assertEquals(R.style.UnityThemeSelector, activity.getApplicationInfo().theme);
        // A null theme resolves the drawable without theme attributes.
        assertNotNull(resources.getDrawable(R.drawable.app_icon, null));
        for (int id : new int[]{R.string.__arcore_install_app, R.string.__arcore_install_feature, R.string.__arcore_installing}) {
            assertTrue(resources.getString(id).length() > 0);
        }
        // Indices of the returned array follow the attribute array: 0 is windowIsTranslucent and 1
        // is windowNoTitle.
        TypedArray translucent = activity.getTheme().obtainStyledAttributes(R.style.UnityThemeSelector_Translucent,
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowNoTitle});
        // The default of false makes a missing attribute fail the check.
        assertTrue(translucent.getBoolean(0, false));
        assertTrue(translucent.getBoolean(1, false));
    }
}
