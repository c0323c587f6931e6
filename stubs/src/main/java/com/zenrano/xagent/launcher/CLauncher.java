// Stand-in for the agent's launcher base class: keeps the parameters and attachments that the
// agent hands over, traces, and scans folders for tests.
package com.zenrano.xagent.launcher;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xcommon.type.CParamParsingException;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public abstract class CLauncher {
    private final String traceHeader;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Vector<File> attachments = new Vector<File>();
    protected int sutId;
    protected String sutName;
    protected String sutPath;

    public CLauncher(String traceHeader) {
        this.traceHeader = traceHeader;
    }

    public abstract CReturnStatus initialize(int sutId, String sutName, String sutPath);
    public abstract CReturnStatus preRun(int testId, String testPath, String testName, Vector<CTestAttribute> attributes, String extra);
    public abstract CReturnStatus run(int testId, String testPath, String testName, int extraId, int testcaseIndex, String className, Vector<CTestcaseParam> params, String methodName);
    public abstract CReturnStatus postRun(int testId, String testPath, String testName);
    public abstract CReturnStatus terminate();
    public abstract boolean canScanPhysicalTests();
    public abstract Vector<CScannedTest> scanPhysicalTests();

    /******************** for the agent ********************/

    public void setParamValue(String category, String name, String value) {
        params.put(category+"/"+name, value);
    }

    public Vector<File> takeTestcaseMessageAttachments() {
        Vector<File> taken = new Vector<File>(attachments);
        attachments.clear();
        return taken;
    }

    /******************** for launchers ********************/

    protected void setSutDetails(int sutId, String sutName, String sutPath) {
        this.sutId = sutId;
        this.sutName = sutName;
        this.sutPath = sutPath;
    }

    protected void traceln(short level, String message) {
        System.out.println(traceHeader+message);
    }

    protected void printConfiguration() {
        for (Map.Entry<String, String> param : params.entrySet())
            traceln((short) 3, param.getKey()+" = "+param.getValue());
    }

    protected String getStringParamValue(String category, String name) throws CParamParsingException {
        String value = params.get(category+"/"+name);
        if (value == null)
            throw new CParamParsingException("missing parameter '"+name+"' in category '"+category+"'");
        return value;
    }

    protected void addTestcaseMessageAttachment(File file) {
        attachments.add(file);
    }

    protected void recursivelyScanFolderForTests(Vector<CScannedTest> scanned, File folder, String folderRegex, String fileRegex, boolean removeExtension, String separator, String path) {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                if (name.matches(folderRegex))
                    recursivelyScanFolderForTests(scanned, file, folderRegex, fileRegex, removeExtension, separator, path.length()>0?path+separator+name:name);
            } else if (name.matches(fileRegex)) {
                if (removeExtension && name.lastIndexOf('.') > 0)
                    name = name.substring(0, name.lastIndexOf('.'));
                scanned.add(new CScannedTest(path, name));
            }
        }
    }
}
