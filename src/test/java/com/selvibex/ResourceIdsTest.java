/*
 * Walks each nested type class of both R classes and reads every public field as an int. Ids whose
 * top byte is 0x7f, the app's package id, and that resolve in the app's resources are checked: the
 * field name must match the entry name and the class name must match the type name. At least 21
 * fields must be checked, so a run that resolves almost nothing fails.
 */
package com.selvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Both given R classes keep their ids: each field that has a resource names the resource that the
 * build gave that id.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void eachShippedResourceHasItsIdInBothRClasses() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> rClass : new Class<?>[] { com.selvibex.core.R.class, com.selvibex.kfan.R.class }) {
            for (Class<?> type : rClass.getClasses()) {
                for (Field field : type.getFields()) {
                    int id = field.getInt(null);
                    // For example, 0x7f020001 >>> 24 is 0x7f and is checked, while framework ids
                    // starting with 0x01 are skipped.
                    if (id >>> 24 != 0x7f) {
                        continue;
                    }
                    String name;
                    try {
                        name = resources.getResourceEntryName(id);
                    } catch (Resources.NotFoundException e) {
                        continue;
                    }
                    // Dots in entry names become underscores in field names, so a resource named
                    // a.b is expected as the field a_b.
                    assertEquals(field.getName(), name.replace('.', '_'));
                    assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                    checked++;
                }
            }
        }
        assertTrue(checked > 20);
    }
}
