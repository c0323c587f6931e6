/*
 * Runs .NET test assemblies through the xUnit.net console and turns its NUnit-format XML report
 * into execution steps for the agent. initialize reads the configuration parameters and builds the
 * console executable path. run uses that path and the configured folders to execute one assembly,
 * attach its trace and report, and parse the report. scanPhysicalTests lists .dll files under the
 * same root. run and scanPhysicalTests read the fields set by initialize, so initialize must come
 * first; preRun, postRun and terminate only return status 1.
 */
package com.zenrano.xlauncher.xunit_dotnet;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CLauncherImpl extends CLauncher implements IConstantsResults {
    static final String TRACE_HEADER = "{xunit.net     }  "; //$NON-NLS-1$

    //---- Constants ----
    private static final String XUNIT_CONSOLE_32_RUNNER = CUtils.getExecutableName("xunit.console.x86"); //$NON-NLS-1$
    /**
     * The names without x86 are the ones picked for the 64 bits platform in initialize.
     */
    private static final String XUNIT_CONSOLE_64_RUNNER = CUtils.getExecutableName("xunit.console"); //$NON-NLS-1$
    private static final String XUNIT_CONSOLE_CLR4_32_RUNNER = CUtils.getExecutableName("xunit.console.clr4.x86"); //$NON-NLS-1$
    private static final String XUNIT_CONSOLE_CLR4_64_RUNNER = CUtils.getExecutableName("xunit.console.clr4"); //$NON-NLS-1$


	//---- Variables ----
    private String testRootPath;
    /**
     * Used both as the folder prefixed to the console executable and as the working directory of
     * each run.
     */
    private String xunitConsolePath;
    private String platformType;
    private String clrVersion;
    /**
     * Full path of the chosen console executable; when no platform/CLR combination matches, it
     * stays as the console folder followed by "/".
     */
    private String xunitInterpreter;
    /**
     * Reassigned at every run from xunitConsolePath.
     */
    private File workingDir;

//--------------------------------------------
//                METHODS
//--------------------------------------------

	public CLauncherImpl() {
    	super(TRACE_HEADER);
    }


    /******************** launcher interface ********************/

    public CReturnStatus initialize(int sutId, String sutName, String sutPath) {
        setSutDetails(sutId, sutName, sutPath);
        traceln((short) 3, "launcher executing in "+CUtils.getCurrentLocation()+"..."); //$NON-NLS-1$//$NON-NLS-2$
        printConfiguration();

        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

        // Retrieve parameters
        try {
            // If any lookup throws, the fields after it keep their previous values and the catch
            // block returns failure.
            testRootPath = getStringParamValue("General", "Test root path"); //$NON-NLS-1$ //$NON-NLS-2$
            xunitConsolePath = getStringParamValue("xUnit.net", "xUnit console path"); //$NON-NLS-1$ //$NON-NLS-2$
            platformType = getStringParamValue("xUnit.net", "Platform type"); //$NON-NLS-1$ //$NON-NLS-2$
            clrVersion = getStringParamValue("xUnit.net", "CLR version"); //$NON-NLS-1$ //$NON-NLS-2$

            // Pick the console runner matching platform and CLR version
            xunitInterpreter = xunitConsolePath + "/"; //$NON-NLS-1$

            // Comparisons ignore case, so "64 BITS" with "clr 4" picks the xunit.console.clr4
            // executable; a value such as "CLR 3" matches no branch.
            if (platformType.equalsIgnoreCase("32 bits") && clrVersion.equalsIgnoreCase("CLR 2")) //$NON-NLS-1$
            	xunitInterpreter += XUNIT_CONSOLE_32_RUNNER;
            else if (platformType.equalsIgnoreCase("64 bits") && clrVersion.equalsIgnoreCase("CLR 2")) //$NON-NLS-1$
            	xunitInterpreter += XUNIT_CONSOLE_64_RUNNER;
            else if (platformType.equalsIgnoreCase("32 bits") && clrVersion.equalsIgnoreCase("CLR 4")) //$NON-NLS-1$
            	xunitInterpreter += XUNIT_CONSOLE_CLR4_32_RUNNER;
            else if (platformType.equalsIgnoreCase("64 bits") && clrVersion.equalsIgnoreCase("CLR 4")) //$NON-NLS-1$
            	xunitInterpreter += XUNIT_CONSOLE_CLR4_64_RUNNER;
        } catch (CParamParsingException e) {
        	traceln((short) 1, "parsing error during initialization"); //$NON-NLS-1$
			// Status 2 is the same code parseResultFile uses for a failed test or suite, so the
			// agent sees initialization as failed.
			steps.add(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 2, "Exception during initialize: "+e.getMessage())); //$NON-NLS-1$
			CUtils.showErrorMessage(null, "Error: Outdated configuration", //$NON-NLS-1$
					"At least one launcher is requiring some missing configuration parameters.<br/>"+ //$NON-NLS-1$
					"This may happen when a launcher is updated and needs new or modified parameters.", //$NON-NLS-1$
					"Please go to the <b>Configuration</b> tab and create a new configuration for the indicated category<br/>"+ //$NON-NLS-1$
					"(and of course select this new configuration)",0); //$NON-NLS-1$
	    	return new CReturnStatus((short) 2, steps);
		}

    	return new CReturnStatus((short) 1, steps);
	}


    /*
	 * Method: preRun
	 * --------------
	 * Before the test
	 */
	public CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> attributes, String extra) {
		traceln((short) 3, "preRun testId="+testId+" testPath="+testPath+" ["+testName+"]..."); //$NON-NLS-1$		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
		return new CReturnStatus((short) 1, steps);
    }


    /*
     * Method: run
     * -----------
     * Run the test assembly "testName.dll" with the xUnit.net console
     */
	public CReturnStatus run(int testId, String testPath, String testName, int extraId, int testcaseIndex, String className, Vector<CTestcaseParam> params, String methodName) {
        traceln((short) 3, "run testId="+testId+" testPath="+testRootPath+"/"+testPath+"/"+testName+" testcaseIndex="+testcaseIndex+"..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();

        // workingDir is set here rather than in initialize, so each run uses the console folder
        // read by the last initialize.
        workingDir = new File(xunitConsolePath);

        // Prepare trace file
        File traceFile = new File(testRootPath+"/"+(testPath.length()>0?testPath+"/":"")+"xunit_traces.txt"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The trace file is recreated empty so the runner's output for this run is not appended to
        // an older run's output.
        CFileUtils.deleteAndTouchFile(traceFile);

        // Report file
        File reportFile = new File(testRootPath+"/"+(testPath.length()>0?testPath+"/":"")+"xunit_report.xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The old report is removed so a stale one is not parsed if the console writes none. The
        // command below is the quoted console path, the quoted root/testPath/testName.dll, then
        // /nunit and the quoted absolute report path, which makes the console write its results in
        // NUnit format.
        CFileUtils.deleteFile(reportFile);

        // Run test assembly
        new CRunner("["+testId+"] "+testPath+"."+testName, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        		CFileUtils.quoteFilePath(xunitInterpreter)+" "+CFileUtils.quoteFilePath(testRootPath+(testPath.length()>0?"/"+testPath:"")+"/"+testName+".dll")+" /nunit "+CFileUtils.quoteFilePath(reportFile.getAbsolutePath()), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        		workingDir)
	        .requestAction((short) 0, (short) -2, traceFile);

        // Both files are attached whatever the outcome, so failures can be inspected from the
        // trace.
        addTestcaseMessageAttachment(traceFile);
        addTestcaseMessageAttachment(reportFile);

        // The result comes only from the report; steps is still empty here.
        return parseResultFile(reportFile, steps);
    }


    /*
	 * Method: postRun
	 * ---------------
	 * After the test
	 */
	public CReturnStatus postRun(int testId, String testPath, String testName) {
		traceln((short) 3, "postRun testId="+testId+" testPath="+testPath+":"+testName+"..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
        // Unlike preRun, this adds a success step to the returned status.
        steps.addElement(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1,  "postRun: succeeded")); //$NON-NLS-1$
		return new CReturnStatus((short) 1, steps);
    }


    public CReturnStatus terminate() {
    	Vector<CExecutionStep> steps = new Vector<CExecutionStep>();
        steps.addElement(new CExecutionStep(CCalendarUtils.getCurrentTime(), (short) 1, "Terminate")); //$NON-NLS-1$
    	return new CReturnStatus((short) 1, steps);
    }


    public boolean canScanPhysicalTests() {
    	// Tells the agent that scanPhysicalTests below can be called.
    	return true;
    }


    public Vector<CScannedTest> scanPhysicalTests() {
    	Vector<CScannedTest> scanned = new Vector<CScannedTest>();

		// Check root path
        File rootDir = new File(CFileUtils.getFilePathWithValidSeparator(testRootPath));
        // Relies on testRootPath from initialize; a missing or non-directory root gives an empty
        // list rather than an error.
        if (rootDir == null || !rootDir.exists() || !rootDir.isDirectory()) {
			traceln((short) 1, "Test root path does not exist or is not a directory!"); //$NON-NLS-1$
	        return scanned;
        }

		// Collect all .dll files below the root path
		recursivelyScanFolderForTests(scanned, rootDir, "^.*$", "^.*\\x2edll$", true, "/", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// Filled by recursivelyScanFolderForTests with a folder pattern matching any name and a
		// file pattern matching names ending in ".dll" (\x2e is the dot).
		return scanned;
    }


//--------------------------------------------
//               UTILITIES
//--------------------------------------------


   /**
    * Method: parseResultFile
    * -----------------------
    * Builds the execution steps and the overall status from the NUnit-format report
    */
   private CReturnStatus parseResultFile(File reportFile, Vector<CExecutionStep> steps) {
       Document document = CXmlDocumentFactory.createXMLDoc(reportFile);
       // Starts at 1 and can only drop to 2; test cases with unknown success never change it.
       short testcaseStatus = 1;

       // Because of the leading //, results elements at any depth are searched, so suites nested
       // inside other suites are reported as well.
       NodeList testSuites = CXmlDocumentFactory.getNodeObjListFromXPath(document, "//results/test-suite"); //$NON-NLS-1$

       for (int suiteIndex=0; suiteIndex<testSuites.getLength(); suiteIndex++) {
           traceln((short) 3, "> testsuite "+(suiteIndex+1)+"/"+testSuites.getLength()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

           Node testSuite = testSuites.item(suiteIndex);

           // Unlike the test-case attributes below, name and success have no fallback, so each
           // matched suite element must carry both.
           String testSuiteName = testSuite.getAttributes().getNamedItem("name").getNodeValue(); //$NON-NLS-1$
           String testSuiteSuccess = testSuite.getAttributes().getNamedItem("success").getNodeValue(); //$NON-NLS-1$
           if (!testSuiteSuccess.equalsIgnoreCase("true")) //$NON-NLS-1$
        	   testcaseStatus = 2;
           // A suite counts as passed only if success is "true" in any case; any other value fails
           // both the step and the overall status.
           steps.add(new CExecutionStep(testSuiteSuccess.equalsIgnoreCase("true")?(short) 1:(short) 2, "[Testsuite: "+testSuiteName+"]")); //$NON-NLS-1$ //$NON-NLS-2$
           // The path is relative to the suite, so only the test cases directly under this suite's
           // results element are listed here.
           NodeList testCases = CXmlDocumentFactory.getNodeObjListFromXPath(testSuite, "results/test-case"); //$NON-NLS-1$
           for (int testCaseIndex=0; testCaseIndex<testCases.getLength(); testCaseIndex++) {
               String testCaseName, testCaseExecuted, testCaseTime;
               String testCaseSuccess;

               // Get and analyze results
               traceln((short) 3, "   * testcase "+(testCaseIndex+1)+"/"+testCases.getLength()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

               NamedNodeMap testCaseAttributes = testCases.item(testCaseIndex).getAttributes();
               testCaseName = testCaseAttributes.getNamedItem("name").getNodeValue(); //$NON-NLS-1$
               // A missing attribute makes getNamedItem return null, and the resulting exception
               // is caught to use a default, e.g. no time attribute gives "-".
               try {testCaseExecuted = testCaseAttributes.getNamedItem("executed").getNodeValue();} catch (Exception e) {testCaseExecuted = "True";} //$NON-NLS-1$
               try {testCaseSuccess = testCaseAttributes.getNamedItem("success").getNodeValue();} catch (Exception e) {testCaseSuccess = "Unknown";} //$NON-NLS-1$
               try {testCaseTime = testCaseAttributes.getNamedItem("time").getNodeValue();} catch (Exception e) {testCaseTime = "-";} //$NON-NLS-1$ //$NON-NLS-2$

               short status;
               // "True" maps to 1, a missing success attribute (read as "Unknown") maps to 3 and
               // leaves the overall status unchanged, and any other value such as "False" maps to
               // 2 and fails the whole run.
               if (testCaseSuccess.equalsIgnoreCase("True")) //$NON-NLS-1$
            	   status = 1;
               else if (testCaseSuccess.equalsIgnoreCase("Unknown")) //$NON-NLS-1$
            	   status = 3;
               else {
            	   status = 2;
            	   testcaseStatus = 2;
               }
               // For example "- 'AddTest' executed: True time: 0.012" for a test case with those
               // attribute values.
               steps.add(new CExecutionStep(status, "- '"+testCaseName+"' executed: "+testCaseExecuted+" time: "+testCaseTime)); //$NON-NLS-1$ //$NON-NLS-2$
           }
       }

       // Status 1 only if every suite and test case passed or had unknown case success; otherwise
       // 2.
       return new CReturnStatus(testcaseStatus, steps);
   }

}
