/*
 * Inflates each binding class by reflection into a fresh FrameLayout under the app theme. Every
 * failure is gathered, so one run reports all broken layouts together.
 */
package app.ui.binding;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /** Every binding with an inflate method finds all its views in its layout, under the app theme. */
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.bo.fotoo.R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int count = 0;
        // The class list comes from file names in a directory resolved against the working
        // directory, so the test must run from the folder that holds target. A name such as
        // FooBinding.java becomes app.ui.binding.FooBinding.
        for (String name : new java.io.File("target/src-main/app/ui/binding").list()) {
            Class<?> type = Class.forName("app.ui.binding." + name.replace(".java", ""));
            for (Method m : type.getMethods()) {
                // Only static inflate methods whose second parameter is ViewGroup count. Because
                // of the break below, just the first such overload is tried per class.
                if (!m.getName().equals("inflate") || !Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Class<?>[] p = m.getParameterTypes();
                if (p.length < 2 || p[1] != ViewGroup.class) {
                    continue;
                }
                count++;
                try {
                    FrameLayout parent = new FrameLayout(activity);
                    if (p.length == 3) {
                        // The three-argument form gets attachToParent true, so the inflated views
                        // are also added to the parent.
                        m.invoke(null, inflater, parent, true);
                    } else {
                        m.invoke(null, inflater, parent);
                    }
                } catch (Exception e) {
                    // Reflection wraps an inflate error in InvocationTargetException, so its cause
                    // is reported; other exceptions are reported as they are.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    failed.add(type.getSimpleName() + ": " + cause);
                }
                break;
            }
        }
        // Guards against an empty or wrong directory, which would otherwise pass with nothing
        // checked.
        assertTrue(count > 30);
        if (!failed.isEmpty()) {
            fail(String.join("\n", failed));
        }
    }
}
