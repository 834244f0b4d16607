package org.pelbevel.grid.util.xml;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class provides two functions encoding and decoding
 * of XML-CDATA values with correct special characters (&auml;,&ouml;,&uuml;,...).
 */
public class XMLCDataConverter {

  /**
   * Maps plain characters to their XML entities. Keys are used as regular expressions by
   * replaceAll.
   */
  private static Hashtable<String, String> mValues;
  /**
  * Defines if values are instanciated or not
  */
  private static volatile boolean bIsInstanciated = false;
  /**
  * plain ampersand
  */
  private static final String AMP = "&";
  /**
  * escaped XML ampersand
  */
  private static final String CLEAN_AMP = "&amp;";
     
 /**
  * Converts a passed <code>String</code>, which should have XML-CDATA format.
  * @param plain The <code>String</code> which should be converted to CDATA
  * @return The encoded <code>String</code>
  */
  public static String encode(String plain){
    if(!bIsInstanciated)instanciate();
    //encode amp first!!!
    String encoded = plain.replaceAll(AMP, CLEAN_AMP);
    System.out.println(encoded);
    for(String val:mValues.keySet()){
      encoded = encoded.replaceAll(val, mValues.get(val));
    }
    return encoded;
  }

 /**
  * Converts a passed <code>String</code>, which should has XML-CDATA format.
  * @param encoded The <code>String</code> which should be converted to a standard <code>String</code>
  * @return The decoded <code>String</code>
  */
  public static String decode(String encoded){
    if(!bIsInstanciated)instanciate();
    String decoded = encoded;
    for(String val:mValues.keySet()){
      decoded = decoded.replaceAll(mValues.get(val), val);
    }
    //decode amp last!!!
    return decoded.replaceAll(CLEAN_AMP, AMP);
  }


 /**
  * Check if a passed String is clean data. Is doesn't contain
  * any special characters.
  * @param plainData The <code>String</code> which should be checked
  * @return false if String contains special data, true if String is clean
  */
  public static boolean isClean(String plainData){
    // Returns false for an ampersand or any mapped character.
    if(!bIsInstanciated)instanciate();
    if(plainData.indexOf(AMP)>=0){
      return false;
    }
    else{
      //test for special characters
      for(String val:mValues.keySet()){
        //value maby contains special characters
        if(plainData.indexOf(val)>=0){
          return false;
        }
      }
      //no special characters found
      return true;
    }
  }

 /**
  * Deletes all special characters(Umlaute, &#223;, &amp;'&lt;'&gt;'\"')
  * inside passed <code>String</code>.
  * @param plain The <code>String</code>, where special characters should be removed
  * @return The cleaned <code>String</code> without special characters
  */
  public static String deleteSpecialCharacters(String plain){
    // Removes ampersands and every mapped character rather than encoding them.
    if(!bIsInstanciated)instanciate();
    String cleaned = plain.replaceAll(AMP, "");
    for(String val:mValues.keySet()){
      cleaned = cleaned.replaceAll(val, "");
    }
    return cleaned;
  }


  /**
  * Initializes the internal Hashtable and sets it active.
  * After calling one of the public functions, this function
  * will be called. Usally you dont have to care about this
  * initialisation.
  */
  private static synchronized void instanciate(){
    // Another thread may have finished while this one waited for the lock.
    if(bIsInstanciated)return;
    // If loading the properties throws IOException, the map stays empty and the flag stays false,
    // so loading is tried again on the next call.
    mValues = new Hashtable<String, String>();
    Properties props = new Properties();
    try(java.io.InputStream in = XMLCDataConverter.class.getResourceAsStream("special.properties")){
      props.load(in);
      System.out.println(props);
    }
    catch(IOException e){
      return;
    }
    mValues.put(props.getProperty("AE_BIG"), "&#196;");
    mValues.put(props.getProperty("UE_BIG"), "&#220;");
    mValues.put(props.getProperty("OE_BIG"), "&#214;");
    mValues.put(props.getProperty("AE"), "&#228;");
    mValues.put(props.getProperty("OE"), "&#246;");
    mValues.put(props.getProperty("UE"), "&#252;");
    mValues.put(props.getProperty("SS"), "&#223;");
    //XML specific characters
    mValues.put("'", "&apos;");
    mValues.put("<", "&lt;");
    mValues.put(">", "&gt;");
    mValues.put("\"","&quot;");

    //set converter to active
    bIsInstanciated = true;
  }
}
