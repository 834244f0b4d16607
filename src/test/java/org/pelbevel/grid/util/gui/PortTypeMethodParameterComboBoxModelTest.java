/*
 * Checks that the combo box model accepts only LinkedList items: the ArrayList copy and the string
 * are dropped when added, and selecting the string leaves the list selected.
 */
package org.pelbevel.grid.util.gui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.JComboBox;

import org.junit.Test;

public class PortTypeMethodParameterComboBoxModelTest {
    @Test
    public void comboBoxTakesLinkedListsOnly() {
        JComboBox box = new JComboBox(new PortTypeMethodParameterComboBoxModel());
        LinkedList<String> params = new LinkedList<String>(Arrays.asList("int", "count"));
        box.addItem(params);
        box.addItem(new ArrayList<String>(params));
        box.addItem("text");
        box.setSelectedItem(params);
        box.setSelectedItem("text");

        // Equal contents are not enough; the ArrayList with the same elements is still refused.
        assertEquals(1, box.getItemCount());
        assertSame(params, box.getItemAt(0));
        assertSame(params, box.getSelectedItem());
    }
}
