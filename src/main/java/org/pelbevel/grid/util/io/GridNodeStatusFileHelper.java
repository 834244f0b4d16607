package org.pelbevel.grid.util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The GridNodeStatusFileHelper supports the creation and analysis of
 * Grid Node status data files.
 */
public class GridNodeStatusFileHelper{
  /**
   * DataFile tag
   */
  private final String DATA_FILE_TAG = "Data File";
  /**
   * Creation Date tag
   */
  private final String CREATION_DATE_TAG = "Creation Date";
  /**
   * Hostname tag
   */
  private final String HOSTNAME_TAG = "Hostname";
  /**
   * Metadata tag
   */
  private final String META_DATA_TAG = "#";
  /**
   * Separator between tags and values
   */
  private final String SEPARATOR = "=";
  /**
   * Body of data files
   */
  private final String FILE_BODY = "GridNodeStatus";
  /**
   * Extension of the information file
   */
  private final String INFO_EXTENSION = ".nfo";
  /**
   * Extension of the data file
   */
  private final String DATA_EXTENSION = ".csv";
  /**
   * Data separator
   */
  private final String DATA_SEPARATOR = ";";
  /**
   * The Pattern with which timestamps are created
   */
  public static final String TIMESTAMP_PATTERN = "HH:mm.ss-dd.MM.yy";
  
  /**
   * Column order of the data file; addDataRow requires exactly this many entries, and the first
   * column must be a timestamp in TIMESTAMP_PATTERN for getDataFileContent to filter by date.
   */
  private final String[] DATA_FILE_HEADERS = {"Timestamp",
                                              "CPUUsage(Last Minute)",
                                              "CPUUsage(Last 5 Minutes)",
                                              "CPUUsage(Last 15 Minutes)",
                                              "TotalMemory",
                                              "FreeMemory"
                                              };
  /**
   * The currently used data file
   */
  private String dataFilename = null;
  /**
   * The creationDate of the data file
   */
  private Date creationDate = null;
  /**
   * The hostname
   */
  private String hostName = null;
  /**
   * Meta data (e.g. additional info about data file)
   */
  private Hashtable<String,String> metaData = null; 
  /**
   * The path used for all data files
   */
  private String dataPath;
  
  private FileWriter dataFileWriter; 
  
  /**
   * Creates the directory if needed, writes a new info file and opens a fresh data file with its
   * header row. The metadata table is kept by reference, not copied.
   */
  public GridNodeStatusFileHelper(String pDataPath, Hashtable<String,String> pMetaData) throws IOException{
    //create date stamp
    creationDate = Calendar.getInstance().getTime();
    //get the hostname
    hostName = InetAddress.getLocalHost().getCanonicalHostName();
    //copy metadata to local objects
    metaData = pMetaData;
    // Checked only after the hostname lookup, so a lookup failure is reported before a null path.
    if(pDataPath == null){
      throw new IOException("DataPath shouldn't be <null>.");
    }
    //create directory if necessary
    if(!new File(pDataPath).exists() && !new File(pDataPath).mkdirs()){
      throw new IOException("Unable to create directory structure for "+pDataPath);
    }
    //store path
    setDataPath(pDataPath);
    //store file
    storeInfoFile(pDataPath);
  }
  
  /**
   * Accepts either a path to an info file or the info text itself. No data file is opened here, so
   * addDataRow needs an instance from the other constructor.
   */
  public GridNodeStatusFileHelper(String pFilename) throws IOException,ParseException{
    metaData = new Hashtable<String,String>();
    if(pFilename == null){
      throw new IOException("File shouldn't be <null>.");
    }
    //check if a file was passed - if reading it fails, the passed string
    //itself is split into lines and each line is parsed.
    if(new File(pFilename).exists()){
      try{
        parseInfoFile(pFilename);
      }
      catch(Exception e){
        // Splits only on the two-character sequence newline then carriage return, as in main's
        // sample text.
        String[] fields = pFilename.split("\n\r");
        for(String field:fields){
          parseLine(field);
        }         
      }
    }
    //if not, the passed string is parsed line by line
    else{
      String[] fields = pFilename.split("\n\r");
      for(String field:fields){
        parseLine(field);
      }      
    }
  }
  
  /**
   * Parses the information file at the passed path
   * @param pFilebody path of the information file
   * @throws IOException if an error occurred during parsing the file
   */
  private void parseInfoFile(String pFilebody) throws IOException, ParseException{
    BufferedReader reader = new BufferedReader(new FileReader(pFilebody));
    String line = "";
    try{
      while((line = reader.readLine()) != null){
        //trim current line for convenience
        String infoLine = line.trim();
        //parse the current line
        parseLine(infoLine);
      }
    }
    finally{
      reader.close();
    }
  }
  
  /**
   * Tags are matched by prefix in this order; lines with no known tag are ignored. Example:
   * "#cpu.count=1" stores key "cpu.count" with value "1".
   */
  private void parseLine(String pLine) throws ParseException{
    //check if the current line starts with a specific tag
    if(pLine.startsWith(DATA_FILE_TAG)){
      dataFilename = getValue(pLine);
    }
    else if(pLine.startsWith(CREATION_DATE_TAG)){
      // Example: "Creation Date=14:58.25-06.11.06" parses with TIMESTAMP_PATTERN.
      creationDate = new SimpleDateFormat(TIMESTAMP_PATTERN).parse(getValue(pLine));
    }
    else if(pLine.startsWith(HOSTNAME_TAG)){
      hostName = getValue(pLine);
    }
    else if(pLine.startsWith(META_DATA_TAG)){
      //cut META_DATA_TAG from line
      String metaLine = pLine.substring(META_DATA_TAG.length());
      //store metaData
      getMetaData().put(getKey(metaLine), getValue(metaLine));
    }    
  }
  
  /**
   * Throws if the line has no "=".
   */
  private String getKey(String pLine){
    return pLine.substring(0, pLine.indexOf(SEPARATOR)).trim();
  }
  
  /**
   * Value is everything after the first "=", so values may contain "="; with no "=" the whole
   * trimmed line is returned.
   */
  private String getValue(String pLine){
    return pLine.substring(pLine.indexOf(SEPARATOR)+1).trim();
  }
  
  /**
   * Picks the first free info name: GridNodeStatus.nfo, then GridNodeStatus1.nfo,
   * GridNodeStatus2.nfo. Only the info file's existence is checked; the matching data file is
   * truncated.
   */
  private void storeInfoFile(String pDataPath) throws IOException{
    String infoFile = pDataPath+"/"+FILE_BODY+INFO_EXTENSION;
    String dataFile = pDataPath+"/"+FILE_BODY+DATA_EXTENSION;
    int cnt = 1;
    while(new File(infoFile).exists()){
      infoFile = pDataPath+"/"+FILE_BODY+cnt+INFO_EXTENSION;
      dataFile = pDataPath+"/"+FILE_BODY+cnt+DATA_EXTENSION;
      cnt++;
    }
    // Must be set before toString so the info file records the data file name.
    dataFilename = dataFile;
    
    try (FileWriter writer = new FileWriter(infoFile)) {
      writer.write(toString());
    }
    
    dataFileWriter = new FileWriter(dataFile, false);
    String headers = "";
    for(String header:DATA_FILE_HEADERS){
      headers += header+DATA_SEPARATOR;
    }
    // Drops the trailing separator: "A;B;" becomes "A;B" followed by CRLF.
    headers = headers.substring(0,headers.lastIndexOf(DATA_SEPARATOR))+"\r\n";
    dataFileWriter.write(headers); 
    dataFileWriter.flush();
  }
  
  /**
   * Each entry's toString is written; a null entry throws. If the write fails, a new info and data
   * file pair is created and the row is written once more; a second failure propagates.
   */
  public void addDataRow(List entries) throws IOException, NullPointerException, ArrayIndexOutOfBoundsException{
    if(entries == null){
      throw new NullPointerException("<null> entries available");
    }
    String row = "";
    if(entries.size() != DATA_FILE_HEADERS.length){
      throw new ArrayIndexOutOfBoundsException(entries.size()+" entries found but "+DATA_FILE_HEADERS.length+" rows available.");
    }
    
    for(Object entry:entries){
      row += entry.toString()+DATA_SEPARATOR;
    }
    row = row.substring(0, row.lastIndexOf(DATA_SEPARATOR)) + "\r\n";
    try{
      dataFileWriter.write(row);
      dataFileWriter.flush();
    }
    catch(IOException ioe){
      if(getDataPath() != null){
        this.storeInfoFile(getDataPath());
        dataFileWriter.write(row);
        dataFileWriter.flush();
      }
    }    
  }
  
  /**
   * The first line is always copied as the header. fromDate is inclusive, toDate exclusive. Rows
   * are assumed chronological: once taking starts it continues until a row reaches toDate. A line
   * without ";" throws.
   */
  public String getDataFileContent(Date fromDate, Date toDate) throws IOException{
    BufferedReader reader = new BufferedReader(new FileReader(getDataFilename()));
    String line = "";
    String result = "";
    boolean haveHeader = false;
    boolean take = false;
    // Without fromDate, rows are taken from the first one.
    if(fromDate == null)take=true;
    while((line=reader.readLine())!=null){
      if(!haveHeader){
        result += line + "\r\n";
        haveHeader = true;
        continue;
      }
      //test on date availability
      String date = line.substring(0, line.indexOf(DATA_SEPARATOR));
      Date currentDate = null; 
      // An unparsable timestamp leaves the current take state unchanged for that line.
      try{currentDate = new SimpleDateFormat(TIMESTAMP_PATTERN).parse(date);}catch(Exception e){}
      //currentDate should only be <null> if date is actually the column header string
      if(currentDate != null){
        //if fromDate != null
        if(fromDate != null){
          //check if we have to start
          if(currentDate.after(fromDate) || currentDate.equals(fromDate)){
            take=true;
          }
        }
        if(toDate != null){
          //check if we have to stop
          if(currentDate.after(toDate) || currentDate.equals(toDate)){
            take=false;
          }
        }
      }
      if(take){
        result += line + "\r\n";
      }
    }
    reader.close();
    return result;
  }
  
  public String getDataFileContentFrom(Date fromDate) throws IOException{
    return getDataFileContent(fromDate,null);
  }
  
  public String getDataFileContentTo(Date toDate) throws IOException{
    return getDataFileContent(null,toDate);
  }
  
  public String getDataFileContent() throws IOException{
    return getDataFileContent(null,null);
  }
  
  /**
   * Closes the data writer on collection; any failure, including a writer never opened, is
   * ignored.
   */
  public void finalize(){
    try{
      dataFileWriter.close();
    }
    catch(Exception e){
      //do nothing
    }
  }
  
  public String[] listInfoFiles() throws IOException{
    // Expects the data path to name an existing directory.
    File[] fFiles = new File(getDataPath()).listFiles(new InfoFileFilter());
    String[] sFiles = new String[fFiles.length];
    for(int i=0; i<fFiles.length;i++){
      sFiles[i] = fFiles[i].getCanonicalPath();
    }
    return sFiles;
  }
  
  /**
   * Produces the same tag=value lines that parseLine reads; metadata keys get the "#" prefix and
   * the creation date line is omitted when null.
   */
  public String toString(){
    String result = DATA_FILE_TAG+SEPARATOR+getDataFilename()+"\r\n";
    if(getCreationDate() != null){
      result += CREATION_DATE_TAG+SEPARATOR+new SimpleDateFormat(TIMESTAMP_PATTERN).format(getCreationDate())+"\r\n";  
    }
    result += HOSTNAME_TAG+SEPARATOR+getHostName()+"\r\n";
    if(getMetaData() != null){
      Enumeration<String> keys = getMetaData().keys();
      while(keys.hasMoreElements()){
        String key = keys.nextElement();
        result += META_DATA_TAG+key+SEPARATOR+getMetaData().get(key)+"\r\n";
      }
    }
    return result;
  }

  public static void main(String args[]){
    try{
      String file = "Data File=D:/GRID/Software/ws-core-4.0.2-base/tmp/GridNodeStatus.csv\n\rCreation Date=14:58.25-06.11.06\n\rHostname=node01.grid.example\n\r#java.io.tmpdir=C:/DOKUME~1/user/LOKALE~1/Temp/\n\r#java.runtime.version=1.5.0_05-b05\n\r#cpu.count=1\n\r";
      GridNodeStatusFileHelper helper = new GridNodeStatusFileHelper(file);
      System.out.println(helper);
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
  
  public String getDataPath() {
    return dataPath;
  }

  public void setDataPath(String dataPath) {
    this.dataPath = dataPath;
  }

  public String getDataFilename() {
    return dataFilename;
  }
  
  public Date getCreationDate(){
    return creationDate;
  }
  
  public String getHostName(){
    return hostName;
  }

  public Hashtable<String,String> getMetaData(){
    return metaData;
  }
}
