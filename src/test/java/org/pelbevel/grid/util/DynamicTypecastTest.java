/*
 * Checks that as returns the object when it is an instance of the requested type, and null
 * otherwise.
 */
package org.pelbevel.grid.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class DynamicTypecastTest {
    @Test
    public void castsOnlyMatchingClass() {
        DynamicTypecast cast = new DynamicTypecast();
        String s = cast.as(CharSequence.class, "text");
        assertEquals("text", s);
        assertNull(cast.as(Integer.class, "text"));
    }
}
