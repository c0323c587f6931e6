// Stand-in for the agent: loads a launcher by class name, hands it the parameters given as
// "Category/Name=value" arguments, and drives it through its lifecycle, printing each result.
package com.zenrano.xagent;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CLauncher;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;

import java.util.Vector;

public class CAgent {
    public static void main(String[] args) throws Exception {
        CLauncher launcher = (CLauncher) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            int slash = args[i].indexOf('/'), equals = args[i].indexOf('=');
            launcher.setParamValue(args[i].substring(0, slash), args[i].substring(slash+1, equals), args[i].substring(equals+1));
        }

        if (print("initialize", launcher.initialize(0, "", "")) != 1)
            System.exit(1);
        if (launcher.canScanPhysicalTests()) {
            int testId = 0;
            for (CScannedTest test : launcher.scanPhysicalTests()) {
                testId++;
                String path = test.getPath(), name = test.getName(), where = " "+path+" "+name;
                print("preRun"+where, launcher.preRun(testId, path, name, new Vector<CTestAttribute>(), ""));
                print("run"+where, launcher.run(testId, path, name, 0, 0, name, new Vector<CTestcaseParam>(), ""));
                System.out.println("attachments: "+launcher.takeTestcaseMessageAttachments());
                print("postRun"+where, launcher.postRun(testId, path, name));
            }
        }
        print("terminate", launcher.terminate());
    }

    private static short print(String call, CReturnStatus result) {
        System.out.println(call+": status "+result.getStatus());
        for (CExecutionStep step : result.getExecutionSteps())
            System.out.println("    "+step.getStatus()+" "+step.getMessage());
        return result.getStatus();
    }
}
