/*
 * Checks under Robolectric that each public field in the nested type classes of both R classes
 * holds an id that the app's Resources name back with the same type and entry.
 */
package elbedex.lib;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The committed R classes and the apk that aapt packages agree on every id.
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void eachRFieldNamesTheResourceThatItsIdHasInTheApk() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> r : new Class<?>[] {house.elbedex.com.R.class, com.elbedex.lib.R.class})
            for (Class<?> type : r.getClasses())
                for (Field field : type.getFields()) {
                    int id = field.getInt(null);
                    // A field such as string/title must hold an id whose type name is string and
                    // entry name title; an id the Resources don't know throws NotFoundException
                    // and fails the test.
                    assertEquals(type.getSimpleName() + "/" + field.getName(), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                }
    }
}
