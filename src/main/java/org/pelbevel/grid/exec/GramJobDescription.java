package org.pelbevel.grid.exec;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.pelbevel.grid.util.XMLTools;

/**
 * This class represents a GramJob through its relevant components
 */
public class GramJobDescription implements Serializable
{
    /**
     * Only toString prepends this declaration. toMultiPartString leaves it out because its output
     * is nested inside a multiJob document. The field is protected so the subclass can reuse it.
     */
    protected final String XML_HEADER = "<?xml version = \"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Declares the gram and wsa prefixes that buildFactoryEndpoint writes as wsa:Address and
     * gram:ResourceID.
     */
    private   final String JOB_START = "<job xmlns:gram=\"http://www.globus.org/namespaces/2004/10/gram/job\"\n"+
                                        "xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/03/addressing\">";
    
    /**
     * Codes accepted by setFactoryEndpoint. They are not stored; they are turned into the resource
     * ID string held in sJobType.
     */
    public static final int FORK_JOB  = 0;
    public static final int CONDOR_JOB = 1;
    public static final int PBS_JOB   = 2;
    public static final int MULTI_JOB = 3;

    /**
     * These placeholders are written verbatim into the XML. Nothing in this class expands them.
     */
    public static final String GLOBUS_USER_NAME = "${GLOBUS_USER_NAME}";
    public static final String GLOBUS_USER_HOME = "${GLOBUS_USER_HOME}";
    public static final String GLOBUS_SCRATCH_DIR = "${GLOBUS_SCRATCH_DIR}";
    public static final String GLOBUS_LOCATION = "${GLOBUS_LOCATION}";

    private String sExecutable = null;
    protected String sWorkingDirectory = null;
    protected String sStdInFilename    = null;
    protected String sStdOutFilename   = null;
    protected String sStdErrFilename   = null;
    protected String sFactoryEndpoint  = null;
    protected String sJobType = null;

    private Vector<FileStagingComponent> vStagingComponents = null;
    private Vector<String> vArguments = null;

    /**
     * -1 until setCount is called.
     */
    private int iCount = -1;
    private Hashtable<String,String> tEnvironment = null;

    private String  sJobCredentialEndpoint       = null;
    private String  sLibraryPath                 = null;
    /**
     * Zero means unset. buildMainPart emits maxTime, maxMemory and minMemory only when positive,
     * so negative values are dropped too.
     */
    private int     iMaxMemory                   = 0;
    private int     iMaxTime                     = 0;
    private int     iMinMemory                   = 0;
    private String  sProject                     = null;
    private String  sQueue                       = null;
    private String  sStagingCredentialEndpoint   = null;

    /**
     * Constructor.
     * @param stdout    The stdout file name.
     * @param stderr    The stderr file name.
     */
    public GramJobDescription(String stdout, String stderr)
    {
        // A null stdout or stderr suppresses that element in buildMainPart.
        this.sStdOutFilename = stdout;
        this.sStdErrFilename = stderr;

        // These collections are created once and never replaced, so the add methods and builders
        // need no null checks.
        this.vStagingComponents = new Vector<FileStagingComponent>();
        this.vArguments         = new Vector<String>();
        this.tEnvironment       = new Hashtable<String,String>();
    }

    /**
     * Constructor setting stdout to GLOBUS_USER_HOME/stdout.log
     * and stderr to GLOBUS_USER_HOME/stderr.log
     */
    public GramJobDescription()
    {
        // Stdout defaults to "${GLOBUS_USER_HOME}/stdout.log" and stderr to
        // "${GLOBUS_USER_HOME}/stderr.log".
        this(GLOBUS_USER_HOME+"/stdout.log",GLOBUS_USER_HOME+"/stderr.log");
    }

    /**
     * Sets the STDIN file name
     * @param   filename    The filename of the STDIN file
     */
    public void setStdInFilename(String filename)
    {
        this.sStdInFilename = filename;
    }

    /**
     * @return The STDIN file name
     */
    public String getStdInFilename()
    {
        return sStdInFilename;
    }

    /**
     * Sets the STDOUT file name
     * @param   filename    The filename of the STDOUT file
     */
    public void setStdOutFilename(String filename)
    {
        this.sStdOutFilename = filename;
    }

    /**
     * @return The STDOUT file name
     */
    public String getStdOutFilename()
    {
        return sStdOutFilename;
    }

    /**
     * @return The STDERR file name
     */
    public String getStdErrFilename()
    {
        return sStdErrFilename;
    }

    /**
     * Sets the STDERR file name
     * @param   filename    The filename of the STDERR file
     */
    public void setStdErrFilename(String filename)
    {
        this.sStdErrFilename = filename;
    }

    /**
     * This method adds a stagein component specifying a gsiftp transfer from
     * the source URL to the target URL
     *
     * @param   sourceURL   The complete source URL of the format (gasss|https|ftp)://
     * @param   targetURL   The complete target URL of the format (gasss|https|ftp)://
     * @param   clean       Boolean if cleaning should be enabled
     */
    public void addStageInComponent(String sourceURL, String targetURL, boolean clean)
    {
        FileStagingComponent newCom = new FileStagingComponent(sourceURL,targetURL,FileStagingComponent.STAGE_IN);
        newCom.setCleaning(clean);
        vStagingComponents.add(newCom);
    }

    /**
     * This method adds a stagein component specifying a gsiftp transfer from
     * the source URL to the target URL
     *
     * @param   sourceURL   The complete source URL of the format (gasss|https|ftp)://
     * @param   targetURL   The complete target URL of the format (gasss|https|ftp)://
     */
    public void addStageInComponent(String sourceURL, String targetURL)
    {
        // Unlike the three-argument overload, this leaves cleaning at the component default of
        // true.
        FileStagingComponent newCom = new FileStagingComponent(sourceURL,targetURL,FileStagingComponent.STAGE_IN);
        vStagingComponents.add(newCom);
    }

    /**
     * This method adds a staging component specifying a gsiftp transfer.
     * @param   com The staging component.
     */
    public void addStagingComponent(FileStagingComponent com)
    {
        // The passed instance is not stored; its URLs, and for stage-in its cleaning flag, are
        // copied into a new component. Any type other than STAGE_IN is added as stage-out.
        switch (com.getType())
        {
            case FileStagingComponent.STAGE_IN:
                addStageInComponent(com.getSourceURL(), com.getTargetURL(), com.getCleaning());
                break;
            default:
                addStageOutComponent(com.getSourceURL(), com.getTargetURL());
        }
    }

    /**
     * This method adds a stageout component specifying a gsiftp transfer from
     * the source URL to the target URL
     *
     * @param   sourceURL   The complete source URL of the format (gasss|https|ftp)://
     * @param   targetURL   The complete target URL of the format (gasss|https|ftp)://
     */
    public void addStageOutComponent(String sourceURL, String targetURL)
    {
        // Stage-out components keep cleaning true, but buildStaging reads the flag only for
        // stage-in entries.
        FileStagingComponent newCom = new FileStagingComponent(sourceURL,targetURL,FileStagingComponent.STAGE_OUT);
        vStagingComponents.add(newCom);
    }

    /**
     * Sets the factory endpoint and the job type of the object
     *
     * @param   factoryEndpoint The factory endpoint as URI
     * @param   jobType         For LS2-Grid Fork, Condor and PBS jobs can be handled
     */
    public void setFactoryEndpoint(String factoryEndpoint, int jobType)
    {
        this.sFactoryEndpoint = factoryEndpoint;

        // The string chosen here becomes gram:ResourceID. FORK_JOB and any unknown code both map
        // to "Fork".
        switch(jobType)
        {
            case CONDOR_JOB:
                this.sJobType = "Condor";
                break;
            case PBS_JOB:
                this.sJobType = "PBS";
                break;
            case MULTI_JOB:
                this.sJobType = "Multi";
                break;
            case FORK_JOB:
            default:
                this.sJobType = "Fork";
        }
    }

    /**
     * @return The factory endpoint as String.
     */
    public String getFactoryEndpoint()
    {
        return this.sFactoryEndpoint;
    }

    /**
     * @return The job type as String.
     */
    public String getJobType()
    {
        return this.sJobType;
    }

    /**
     * Sets the absolute path of the executable.
     *
     * @param   filename    The executable with its absolute path.
     */
    public void setExecutable(String filename)
    {
        this.sExecutable = filename;
    }

    /**
     * @return The executable as String.
     */
    public String getExecutable()
    {
        return this.sExecutable;
    }

    /**
     * Sets the working directory of the executable.
     *
     * @param   directory   The absolute directory.
     */
    public void setWorkingDirectory(String directory)
    {
        this.sWorkingDirectory = directory;
    }

    /**
     * @return The working directory as String.
     */
    public String getWorkingDirectory()
    {
        return this.sWorkingDirectory;
    }

    /**
     * Adds the argument to the argument list. Note that this is because using
     * the GJD interface prohibits to set one single argument. The Elements are
     * added in the order they are added to this object.
     *
     * @param   arg The argument as string
     */
    public void addArgument(String arg)
    {
        // One argument element per call, in insertion order. Duplicates are kept.
        vArguments.add(arg);
    }

    /**
     * Sets the the process count.
     *
     * @param   count   The count
     */
    public void setCount(int count)
    {
        this.iCount = count;
    }

    /** 
     * Return the process count.
     *
     * @return  The process count.
     */
    public int getCount()
    {
        return iCount;
    }

    public void setStagingCredentialEndpoint(String stagingCredentialEndpoint)
    {
        this.sStagingCredentialEndpoint = stagingCredentialEndpoint;
    }

    public String getStagingCredentialEndpoint()
    {
        return this.sStagingCredentialEndpoint;
    }

    public void setJobCredentialEndpoint(String jobCredentialEndpoint)
    {
        this.sJobCredentialEndpoint = jobCredentialEndpoint;
    }

    public String getJobCredentialEndpoint()
    {
        return this.sJobCredentialEndpoint;
    }

    public void setLibraryPath(String path)
    {
        this.sLibraryPath = path;
    }

    public String getLibraryPath()
    {
        return this.sLibraryPath;
    }

    public void setQueueName(String queue)
    {
        this.sQueue = queue;
    }

    public String getQueueName()
    {
        return this.sQueue;
    }

    public void setProjectName(String project)
    {
        this.sProject = project;
    }

    public String getProjectName()
    {
        return this.sProject;
    }

    /**
     * A convenience method only
     *
     * @param   maxTime     The maximum run time in seconds.
     * @param   minMemory   The allocated minimum memory.
     * @param   maxMemory   The allocated maximum memory.
     */
    public void setResources(int maxTime, int minMemory, int maxMemory)
    {
        this.iMaxTime = maxTime;
        this.iMinMemory = minMemory;
        this.iMaxMemory = maxMemory;
    }

    public int    getMaxTime()
    {
        return this.iMaxTime;
    }

    public int    getMinMemory()
    {
        return this.iMinMemory;
    }

    public int    getMaxMemory()
    {
        return this.iMaxMemory;
    }

    public void addEnvironmentValue(String name, String value)
    {
        // Hashtable rejects a null name or value with NullPointerException. A repeated name
        // overwrites the earlier value.
        this.tEnvironment.put(name, value);
    }

    public String getEnvironmentValue(String name)
    {
        // A missing name yields "" rather than null.
        if (tEnvironment.containsKey(name))
            return tEnvironment.get(name);
        else
            return "";
    }

    protected String buildFactoryEndpoint()
    {
        // Example output: wsa:Address holds the endpoint URI and gram:ResourceID holds "Fork",
        // "Condor", "PBS" or "Multi".
        return (XMLTools.getXMLElement("factoryEndpoint",
                XMLTools.getXMLElement("wsa:Address",this.sFactoryEndpoint)+
                XMLTools.getXMLElement("wsa:ReferenceProperties",
                XMLTools.getXMLElement("gram:ResourceID", this.sJobType))));
    }

    /**
     * The order of the checks below fixes the element order in the output. Null strings and
     * non-positive numbers are left out. GramMultiJobDescription overrides this method.
     */
    protected String buildMainPart()
    {
        String main = "";

        if (sExecutable != null)
            main += XMLTools.getXMLElement("executable",sExecutable);

        if (getWorkingDirectory() != null)
            main += XMLTools.getXMLElement("directory",getWorkingDirectory());

        for (String vArg: vArguments)
            main += XMLTools.getXMLElement("argument",vArg);

        // One environment element per name/value pair.
        main += buildEnvironment();

        if (getStdInFilename() != null)
            main += XMLTools.getXMLElement("stdin",getStdInFilename());

        if (getStdOutFilename() != null)
            main += XMLTools.getXMLElement("stdout",getStdOutFilename());

        if (getStdErrFilename() != null)
            main += XMLTools.getXMLElement("stderr",getStdErrFilename());

        if (getCount() > 0)
            main += XMLTools.getXMLElement("count",Integer.toString(getCount()));

        if (getLibraryPath() != null)
            main += XMLTools.getXMLElement("libraryPath",getLibraryPath());

        if (getProjectName() != null)
            main += XMLTools.getXMLElement("project",getProjectName());

        if (getQueueName() != null)
            main += XMLTools.getXMLElement("queue",getQueueName());

        if (getMaxTime() > 0)
            main += XMLTools.getXMLElement("maxTime", Integer.toString(getMaxTime()));

        if (getMaxMemory() > 0)
            main += XMLTools.getXMLElement("maxMemory",Integer.toString(getMaxMemory()));

        if (getMinMemory() > 0)
            main += XMLTools.getXMLElement("minMemory",Integer.toString(getMinMemory()));

        return main;
    }

    private String buildEnvironment()
    {
        String env = "";

        // Hashtable key order is unspecified, so pair order may differ between runs. Each name is
        // followed directly by its value.
        Enumeration<String> keys = tEnvironment.keys();

        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            env += XMLTools.getXMLElement("environment",
                XMLTools.getXMLElement("name",key) + XMLTools.getXMLElement("value",tEnvironment.get(key)));
        }
        return env;
    }

    private String buildStaging()
    {
        String stageIn  = "";
        String stageOut = "";
        String clean    = "";

        // Anything other than STAGE_OUT counts as stage-in, including codes stored unchecked by
        // FileStagingComponent(int). Cleanup entries are collected only from stage-in components
        // with cleaning enabled.
        for (FileStagingComponent next: vStagingComponents)
        {
            switch (next.getType())
            {
                case FileStagingComponent.STAGE_OUT:
                    stageOut += next.toString();
                    break;

                default:
                    stageIn  += next.toString();
                    clean    += (next.getCleaning() ? next.getCleaningEntry() : "");
            }
        }

        // A wrapper is emitted only when its section has content, so empty sections vanish. The
        // output order is stage-in, stage-out, cleanup.
        stageIn  = (stageIn.length() > 1  ? XMLTools.getXMLElement("fileStageIn",stageIn) : "");
        stageOut = (stageOut.length() > 1 ? XMLTools.getXMLElement("fileStageOut",stageOut) : "");
        clean    = (clean.length() > 1 ? XMLTools.getXMLElement("fileCleanUp",clean) : "");

        return stageIn + stageOut + clean;
    }

    public String toString()
    {
        // Order: declaration, job start tag, factory endpoint, optional credential endpoints, main
        // part, staging.
        String jobDescription = XML_HEADER+"\n"+JOB_START+"\n";

        jobDescription       += buildFactoryEndpoint();

        jobDescription       += (getJobCredentialEndpoint() != null ?
                                 XMLTools.getXMLElement("jobCredentialEndpoint",getJobCredentialEndpoint()) : "");

        jobDescription       += (getStagingCredentialEndpoint() != null ?
                                 XMLTools.getXMLElement("stagingCredentialEndpoint",getStagingCredentialEndpoint()) : "");

        jobDescription       += buildMainPart();

        jobDescription       += buildStaging();
        
        jobDescription       += "</job>";

        return jobDescription;
    }

    public String toMultiPartString()
    {
        // Same body as toString, but with no declaration and a bare job tag, so it relies on the
        // enclosing multiJob for the namespace prefixes.
        String jobDescription = "<job>\n";

        jobDescription       += buildFactoryEndpoint();

        jobDescription       += (getJobCredentialEndpoint() != null ?
                                 XMLTools.getXMLElement("jobCredentialEndpoint",getJobCredentialEndpoint()) : "");

        jobDescription       += (getStagingCredentialEndpoint() != null ?
                                 XMLTools.getXMLElement("stagingCredentialEndpoint",getStagingCredentialEndpoint()) : "");

        jobDescription       += buildMainPart();

        jobDescription       += buildStaging();

        jobDescription       += "</job>";

        return jobDescription;
    }
}
