package org.pelbevel.grid.exec;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.pelbevel.tools.xml.JaxenUtil;
import org.globus.rsl.ParseException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Class to read jobDescriptions as Strings, Files etc.
 */
public class GramJobDescriptionReader
{
    static Logger logger = Logger.getLogger(GramJobDescriptionReader.class);

    /**
     * Reads and parses the given file and returns a GramJobDescription.
     * @param   description    The File which is to be parsed
     * @return  The parsed GramJobDescription or null if the parsing wasn't successfull
     */
    public GramJobDescription readJobDescription(File description)
    {
        // Every failure in this class returns null after logging. Callers never see an exception.
        if (description == null)
        {
            logger.error("Descriptor file must not be null");
            return null;
        }

        if (!description.exists())
        {
            logger.error("Descriptor file does not exist");
            return null;
        }

        DataInputStream din = null;

        try
        {
            din = new DataInputStream(new FileInputStream(description));
            // Reads the whole file into one buffer sized by the file length and decodes it as
            // UTF-8, the encoding GramJobDescription declares.
            byte[] data = new byte[(int)description.length()];
            din.readFully(data);
            return readJobDescription(new String(data, "UTF-8"));
        }
        catch (IOException ioe)
        {
            logger.error("IOException while reading job description file",ioe);
            return null;
        }
        catch (Throwable t)
        {
            logger.error("Failed reading job description file for an unknown reason",t);
            return null;
        }
        finally
        {
            // Close failures are ignored so they cannot replace the result already returned.
            if (din != null)
            {
                try
                {
                    din.close();
                }
                catch (Throwable t)
                {
                }
            }
        }
    }

    /**
     * Reads and parses the given String and returns a GramJobDescription.
     * @param   description    The String which is to be parsed
     * @return  The parsed GramJobDescription or null if the parsing wasn't successfull
     */
    public GramJobDescription readJobDescription(String description)
    {
        try
        {
            Document doc = JaxenUtil.getDocument(description);

            // Without a root multiJob element, the first job element anywhere in the document is
            // read as a single job. If there is none, get(0) throws, and that ends in the null
            // return below.
            if (JaxenUtil.getNodes(doc,"/multiJob").size() == 0)
            {
                return  readSingleJobDescription((Element)(JaxenUtil.getNodes(doc,"//job").get(0)));
            }
            else if (JaxenUtil.getNodes(doc,"/multiJob").size() == 1)
            {
                return readMultiJobDescription((Element)(JaxenUtil.getNodes(doc,"//multiJob").get(0)));
            }
            else
            {
                throw new ParseException("More than one multijob-entries found.");
            }
        }
        catch (Throwable t)
        {
            logger.error("Exception while parsing job description.",t);
            return null;
        }
    }

    /**
     * Reads and parses a given Multijob description
     * @param   mj  The multijob JDOM Element
     * @return  The filled object
     */
    private GramMultiJobDescription readMultiJobDescription(Element mj)
    {
        GramMultiJobDescription gmjd = new GramMultiJobDescription();
        // first process the factory endpoint
        List<Element> feps = JaxenUtil.getNodes(mj,"*[local-name()='factoryEndpoint']");

        // Namespace prefixes are ignored through local-name(). If several factoryEndpoint elements
        // carry an Address, the last one wins.
        for (Element elem: feps)
        {
            String facEP = JaxenUtil.getNodeValue(elem,"*[local-name()='Address']");

            if (facEP != null)
            {
                gmjd.setMultiJobFactoryEndpoint(facEP);
            }
        }

        // now we read the jobs
        List<Element> jobs = JaxenUtil.getNodes(mj,"job");

        int cnt = 0;

        // Only direct children named exactly job are read. They are keyed "job0", "job1", … in
        // document order.
        for (Element job: jobs)
        {
            gmjd.addJob(readSingleJobDescription(job), "job"+cnt);
            cnt++;
        }

        return gmjd;
    }

    /**
     * Reads and parses a given (single) job description
     * @param   sj  The job element
     * @return  The GJD set up by the given XML
     */
    private GramJobDescription readSingleJobDescription(Element sj)
    {
        GramJobDescription gDesc = new GramJobDescription();

        // first process the factory endpoint
        List<Element> feps = JaxenUtil.getNodes(sj,"*[local-name()='factoryEndpoint']");

        for (Element elem: feps)
        {
            String facEP = JaxenUtil.getNodeValue(elem,"*[local-name()='Address']");
            // ResourceID is matched two levels below factoryEndpoint, for example under
            // ReferenceProperties.
            String resType = JaxenUtil.getNodeValue(elem,"*/*[local-name()='ResourceID']");

            // The endpoint is set only when both values are present. Otherwise endpoint and job
            // type stay null.
            if (facEP!= null && resType != null)
            {
                resType = resType.toLowerCase().trim();
                // Matching is case-insensitive after trimming. Unknown IDs, including "multi",
                // become FORK_JOB.
                int jobType = GramJobDescription.FORK_JOB;

                if (resType.equals("condor"))
                    jobType = GramJobDescription.CONDOR_JOB;
                else if (resType.equals("pbs"))
                    jobType = GramJobDescription.PBS_JOB;
                else if (resType.equals("fork"))
                    jobType = GramJobDescription.FORK_JOB;

                gDesc.setFactoryEndpoint(facEP, jobType);
            }
        }

        // Next up: the executable
        String currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='executable']");

        // Absent elements keep the constructor defaults. In particular, stdout and stderr keep
        // their placeholder paths.
        if (currVal != null)
            gDesc.setExecutable(currVal);

        // Ok, now let's get the arguments
        List<Element> args = JaxenUtil.getNodes(sj,"*[local-name()='argument']");

        for (Element arg: args)
        {
            // Each argument element's text is added in document order.
            gDesc.addArgument(arg.getText());
        }

        // Continue with stdin/out/err
        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='stdin']");

        if (currVal != null)
            gDesc.setStdInFilename(currVal);

        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='stdout']");

        if (currVal != null)
            gDesc.setStdOutFilename(currVal);

        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='stderr']");

        if (currVal != null)
            gDesc.setStdErrFilename(currVal);

        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='directory']");

        if (currVal != null)
            gDesc.setWorkingDirectory(currVal);

        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='libraryPath']");

        if (currVal != null)
            gDesc.setLibraryPath(currVal);

        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='project']");

        if (currVal != null)
            gDesc.setProjectName(currVal);

        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='queue']");

        if (currVal != null)
            gDesc.setQueueName(currVal);

        // Next are the resources

        int maxTime = 0;
        // Missing or non-numeric values stay 0, which the writer treats as unset.
        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='maxTime']");

        if (currVal != null)
        {
            try
            {
                maxTime = Integer.parseInt(currVal);
            }
            catch (NumberFormatException nfe)
            {
                /* Do nothing. */
            }
        }

        int minMem = 0;
        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='minMemory']");

        if (currVal != null)
        {
            try
            {
                minMem = Integer.parseInt(currVal);
            }
            catch (NumberFormatException nfe)
            {
                /* Do nothing */
            }
        }

        int maxMem = 0;
        currVal = JaxenUtil.getNodeValue(sj,"*[local-name()='maxMemory']");

        if (currVal != null)
        {
            try
            {
                maxMem = Integer.parseInt(currVal);
            }
            catch (NumberFormatException nfe)
            {
                /* Do nothing */
            }
        }

        gDesc.setResources(maxTime,minMem,maxMem);

        // At the end, we get the environment

        List<Element> env = JaxenUtil.getNodes(sj,"*[local-name()='environment']");

        // An environment element lacking either name or value is skipped.
        for (Element elem: env)
        {
            String name = JaxenUtil.getNodeValue(elem,"*[local-name()='name']");
            String value = JaxenUtil.getNodeValue(elem,"*[local-name()='value']");
            
            if (name != null && value != null)
            {
                gDesc.addEnvironmentValue(name, value);
            }
        }

        return gDesc;
    }

    public static void main(String[] args)
    {
        try
        {
            BufferedReader fr = new BufferedReader(new FileReader(new File("D:/GRID/src/GRAL/GridPortalBootstrap/GramJob.xml"), java.nio.charset.StandardCharsets.UTF_8));
            String line = "";
            String job = "";

            while ((line = fr.readLine()) != null)
                job += line + "\n";

            fr.close();
            System.out.println((new GramJobDescriptionReader()).readJobDescription(job));
        }
        catch (Exception e)
        {
            logger.error("Failed reading the job description file", e);
        }
    }
}
