/*
 * Checks that each custom text view sets its typeface when it is built: the bold view reports
 * weight 700, the light view 300, and the digital view differs from the default face. NATIVE
 * graphics mode lets Robolectric load real font data, so the weights come from the loaded fonts.
 */
package com.mad.tihh.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypeFaceTextViewTest {

    @Test
    public void viewsDrawWithTheFontsFromAssets() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(700, new RobotoBoldTypeFaceTextView(context).getTypeface().getWeight());
        assertEquals(300, new RobotoLightTypeFaceTextView(context).getTypeface().getWeight());
        assertNotSame(Typeface.DEFAULT, new DigitalTypeFaceTextView(context).getTypeface());
    }
}
