/*
 * Checks under Robolectric that DeviceView, given two Device objects, builds one ViewPager page
 * per device showing its name and primary power, adds one indicator child per device and hides its
 * empty view.
 */
package com.renrifen.smartlock;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenmeria.widgetlibrary.IndicatorView;
import com.renrifen.smartlock.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceViewTest {

    /**
     * Builds a Device with only the name and primary power set, the two values the test reads back
     * from the pages.
     */
    private static Device lock(String name, int power) {
        Device d = new Device();
        d.setName(name);
        d.setPrimaryPower(power);
        return d;
    }

    @Test
    public void showsOnePagePerLockWithNameAndPower() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceView view = new DeviceView(activity);
        activity.setContentView(view);
        view.setDateList(Arrays.asList(lock("Front", 80), lock("Garage", 20)));
        // Measuring and laying out at a fixed 480x800 makes the ViewPager populate its child pages
        // before they are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);

        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        // The map is keyed by the name text, so the check does not depend on the order in which
        // the pager holds its children. Two pages with the same name would collapse into one entry
        // and fail the size check.
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            shown.put(((TextView) page.findViewById(R.id.name)).getText().toString(),
                    ((TextView) page.findViewById(R.id.downPower)).getText().toString());
        }
        assertEquals(2, shown.size());
        // The test uses contains rather than equals, so the power text may carry a unit or other
        // formatting around the number.
        assertTrue(shown.get("Front").contains("80"));
        assertTrue(shown.get("Garage").contains("20"));
        assertEquals(2, ((IndicatorView) view.findViewById(R.id.idv_banner)).getChildCount());
        assertEquals(View.GONE, view.findViewById(R.id.empty).getVisibility());
    }
}
