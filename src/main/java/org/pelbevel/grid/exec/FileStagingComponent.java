package org.pelbevel.grid.exec;

import org.pelbevel.grid.util.XMLTools;

/*
 * The GridFTP staging component.
 * This class specifies the source and the target of a Gridftp transfer.
 */
public class FileStagingComponent
{
    /**
     * Staging direction codes. setType stores any other value as STAGE_IN. The int constructor
     * stores its argument unchecked.
     */
    public static final int STAGE_IN  = 0;
    public static final int STAGE_OUT = 1;

    private String sSourceURL;
    private String sTargetURL;
    private int    iType;
    private boolean bDoCleaning;

    /**
     * Default Constructor
     */
    public FileStagingComponent()
    {
        this.sSourceURL = "";
        this.sTargetURL = "";
        this.iType      = STAGE_IN;
        this.bDoCleaning = true;
    }

    /**
     * Constructor setting the stage-in/out attribute
     */
    public FileStagingComponent(int type)
    {
        this.sSourceURL = "";
        this.sTargetURL = "";
        this.iType      = type;
        this.bDoCleaning = true;
    }

    /**
     * Constructor
     */
    public FileStagingComponent(String sourceURL, String targetURL, int type)
    {
        setSourceURL(sourceURL);
        setTargetURL(targetURL);
        setType(type);
        this.bDoCleaning = true;
    }

    /**
     * Sets the source URL.
     *
     * @param   sourceURL   The complete source URL of the format (gasss|https|ftp)://
     */
    public void setSourceURL(String sourceURL)
    {
        // The regex "\\\\" matches one literal backslash, so "C:\data\in.txt" is stored as
        // "C:/data/in.txt". A null URL throws NullPointerException here, and so does the
        // three-argument constructor.
        this.sSourceURL = sourceURL.replaceAll("\\\\","/");
    }

    /**
     * @return The URL as String
     */
    public String getSourceURL()
    {
        return sSourceURL;
    }

    /**
     * Sets the target URL.
     *
     * @param   targetURL   The complete target URL of the format (gasss|https|ftp)://
     */
    public void setTargetURL(String targetURL)
    {
        this.sTargetURL = targetURL.replaceAll("\\\\","/");
    }

    /**
     * @return The URL as String
     */
    public String getTargetURL()
    {
        return sTargetURL;
    }

    /**
     * Specifies the stage-in/out attribute
     * @param   type    The type of the staging component
     */
    public void setType(int type)
    {
        // Through this setter only 0 or 1 can be stored. Unknown codes fall back to STAGE_IN
        // rather than failing.
        switch(type)
        {
            case STAGE_IN:
                this.iType = type;
                break;
            case STAGE_OUT:
                this.iType = type;
                break;
            default:
                this.iType = STAGE_IN;
        }
    }

    /**
     * @return The type as int
     */
    public int    getType()
    {
        return iType;
    }

    public void setCleaning(boolean value)
    {
        this.bDoCleaning = value;
    }

    public boolean getCleaning()
    {
        return this.bDoCleaning;
    }

    /**
     * @return  The XML string representation of the object
     */
    public String toString()
    {
        // Only source and target are written. Type and cleaning flag are left out; buildStaging
        // groups components by type itself.
        return XMLTools.getXMLElement("transfer","\n" +
                                                 XMLTools.getXMLElement("sourceUrl",getSourceURL()) +
                                                 XMLTools.getXMLElement("destinationUrl",getTargetURL()));
    }

    /**
     * @todo Implement
     */
    public String getCleaningEntry()
    {
        String target = getTargetURL();
        String result = "";

        if (this.getTargetURL().startsWith("gsiftp://"))
        {
            target = target.substring(target.indexOf('/',target.indexOf(':')));
            result = "";
        }
        else if (target.startsWith("file://"))
        {
            result = XMLTools.getXMLElement("deletion", "\n"+
                                            XMLTools.getXMLElement("file", target));
        }
        else
            result = "";

        // TODO Make sure, that only files are deleted which are not under $GLOBUS_USER_HOME!!!!!
        return result;
    }
}
