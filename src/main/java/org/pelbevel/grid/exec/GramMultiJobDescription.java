package org.pelbevel.grid.exec;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.pelbevel.grid.util.XMLTools;

/**
 * A GJD to submit multi jobs
 */
public class GramMultiJobDescription extends GramJobDescription
{
    static Logger logger = Logger.getLogger(GramMultiJobDescription.class);

    /**
     * The parent's JOB_START is private, so this field is a separate constant used only by this
     * class's toString.
     */
    private final String JOB_START = "<multiJob xmlns:gram=\"http://www.globus.org/namespaces/2004/10/gram/job\"\n "+
                                     "xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/03/addressing\">";
    private Hashtable<String,GramJobDescription> tJobs = new Hashtable<String,GramJobDescription>();

    /**
     * Default constructor which automatically tries to set the factory endpoint to
     * the local machine.
     */
    public GramMultiJobDescription()
    {
        try
        {
            setMultiJobFactoryEndpoint("https://"+InetAddress.getLocalHost().getCanonicalHostName()+":8443/wsrf/services/ManagedJobFactoryService");
        }
        catch (UnknownHostException uhe)
        {
            logger.warn("Failed to obtain local hostname. Setting no factory endpoint", uhe);
        }
    }

    /**
     * Constructor.
     * @param   endpoint    The factory endpoint of the Grid gateway responsible for processing
     *                      jobs of the multijob
     */
    public GramMultiJobDescription(String endpoint)
    {
        setMultiJobFactoryEndpoint(endpoint);
    }

    /**
     * @return  The internal Hashtable holding the job(s).
     */
    private Hashtable<String,GramJobDescription> getJobTable()
    {
        return this.tJobs;
    }

    /**
     * Sets the mandatory factory endpoint for multijobs.
     * @param   endpoint    The URI pointing to the factory endpoint
     */
    public void setMultiJobFactoryEndpoint(String endpoint)
    {
        // Always sets the job type to "Multi".
        this.setFactoryEndpoint(endpoint, MULTI_JOB);
    }

    /**
     * @return The factory endpoint.
     */
    public String getMultiJobFactoryEndpoint()
    {
        return this.sFactoryEndpoint;
    }

    /**
     * Add a job to the multi job.
     *
     * @param   job          The pointer to the job description.
     * @param   description  The internal description of the interal job.
     */
    public void addJob(GramJobDescription job, String description)
    {
        // Reusing a description replaces the earlier job. A null key or job throws
        // NullPointerException.
        this.tJobs.put(description, job);
    }

    /**
     * Removes the job with the given description.
     * @param   description The description of job to be removed.
     */
    public void removeJob(String description)
    {
        this.tJobs.remove(description);
    }

    /**
     * @return A list of internal job descriptions.
     */
    public Vector<String> getJobDescriptions()
    {
        // Order follows Hashtable enumeration and is unspecified.
        Enumeration<String> jobsEnum = this.tJobs.keys();
        Vector<String> vJobs = new Vector<String>();

        while (jobsEnum.hasMoreElements())
            vJobs.add(jobsEnum.nextElement());

        return vJobs;
    }

    /**
     * At the multiJob level only the executable and working directory are written. Arguments,
     * stdio, environment, resources and staging set on this object never reach the output.
     */
    protected String buildMainPart()
    {
        String main = "";

        System.out.println(getExecutable());

        if (getExecutable() != null)
            main += XMLTools.getXMLElement("executable",getExecutable());

        if (getWorkingDirectory() != null)
            main += XMLTools.getXMLElement("directory",getWorkingDirectory());

        return main;
    }

    private String buildJobs()
    {
        // Nested jobs appear in Hashtable enumeration order, not in the order they were added.
        Enumeration<String> jobs = this.tJobs.keys();
        String xmlJobs = "";

        while (jobs.hasMoreElements())
            xmlJobs += this.tJobs.get(jobs.nextElement()).toMultiPartString();

        return xmlJobs;
    }

    public String toString()
    {
        String jobDescription = XML_HEADER+"\n"+JOB_START+"\n";

        // Without a factory endpoint this returns null instead of a document.
        if (this.sFactoryEndpoint != null)
        {
            jobDescription += buildFactoryEndpoint();
            jobDescription += buildMainPart();

            // An empty table yields a multiJob element with no nested jobs.
            if (!this.tJobs.isEmpty())
                jobDescription += buildJobs();

            jobDescription += "</multiJob>";
        }
        else
        {
            logger.error("No factory endpoint set");
            jobDescription = null;
        }

        return jobDescription;
    }

    public static void main(String[] args)
    {
        GramMultiJobDescription gj = new GramMultiJobDescription();
        
        System.out.println(gj.getMultiJobFactoryEndpoint());
    }
}
