/*
 * Checks under Robolectric that resource ids in the app's R class and the hex keyboard library's R
 * class resolve to their own names. It walks each nested type class by reflection and asks the
 * packaged resources to name every int field.
 */
package com.landeza.stlinkp8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    /**
     * Each id of the committed R classes that the packaged resources define names that resource.
     */
    @Test
    public void everyDefinedIdNamesItsOwnResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int resolved = 0;
        for (Class<?> r : new Class<?>[]{R.class, com.landeza.hexkeyboardlibrary.R.class}) {
            for (Class<?> type : r.getClasses()) {
                for (Field f : type.getFields()) {
                    // Styleable holds attribute arrays and indices into them rather than resource
                    // ids, so it is skipped along with every non-int field.
                    if (f.getType() != int.class || type.getSimpleName().equals("styleable")) continue;
                    try {
                        String name = res.getResourceName(f.getInt(null));
                        // The app package prefix is expected for fields of both R classes.
                        assertEquals("com.landeza.stlinkp8:" + type.getSimpleName() + "/" + f.getName(), name);
                        resolved++;
                    } catch (Resources.NotFoundException undefined) {
                        // R.java lists resources of the full program that no job here uses
                    }
                }
            }
        }
        // Ids that the resources lack throw and are not counted, so this floor stops the test from
        // passing when almost nothing resolved.
        assertTrue(resolved > 200);
    }
}
