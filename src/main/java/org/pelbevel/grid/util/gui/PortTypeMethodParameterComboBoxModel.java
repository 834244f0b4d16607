/*
 * Keeps combo box entries as a list of string lists plus a separately held selected list. Add,
 * insert and select accept only LinkedList instances and silently ignore anything else. The
 * listener methods do nothing, so an attached view is never told about changes.
 */
package org.pelbevel.grid.util.gui;

import java.util.LinkedList;
import java.util.List;

import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataListener;

public class PortTypeMethodParameterComboBoxModel implements MutableComboBoxModel  {
  private List<List<String>> mValues = new LinkedList<List<String>>();
  /**
   * Starts as an empty list, and setSelectedItem(null) is ignored, so getSelectedItem never
   * returns null.
   */
  private List<String> mSelection = new LinkedList<String>();

  public void addElement(Object obj){
    if(obj instanceof LinkedList){
      mValues.add((LinkedList)obj);
    }
  }
  
  public void removeElement(Object obj){
    if(obj instanceof LinkedList){
      mValues.remove(obj);
    }
  }
  
  public void insertElementAt(Object obj, int index){
    if(obj instanceof LinkedList){
      mValues.add(index, (LinkedList)obj);
    }
  }
  
  public void removeElementAt(int index){
    mValues.remove(index);
  }

  public void addListDataListener(ListDataListener l){}

  public void removeListDataListener(ListDataListener l){}
  
  /**
   * The selection need not be one of the stored entries.
   */
  public void setSelectedItem(Object anItem){
    if(anItem instanceof LinkedList){
      mSelection = (List)anItem;
    }
  }
  
  public Object getSelectedItem(){
    return mSelection;
  }
  
  public int getSize(){
    return mValues.size();
  }
  
  public Object getElementAt(int index){
    return mValues.get(index);
  }
}
