/*
 * Tests for CLauncherImpl that configure it through setParamValue and initialize, then check the
 * error for a missing parameter, the tests scanned below the root, the steps and attachments of a
 * run over a compiled sample assembly, and the runner chosen for each platform and CLR pair. The
 * run tests share one DLL built once in a class-wide folder, while the other tests build their own
 * files in a per-test folder.
 */
package com.zenrano.xlauncher.xunit_dotnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrano.xagent.CScannedTest;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xcommon.type.CTestAttribute;
import com.zenrano.xcommon.type.CTestcaseParam;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CLauncherImplTest {
    /**
     * Resolved against the test JVM's working directory, so the tests must start in the folder
     * that holds stubs/xunit.
     */
    private static final String CONSOLE = new File("stubs/xunit").getAbsolutePath();

    @ClassRule
    public static TemporaryFolder testRoot = new TemporaryFolder();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void compileSampleTests() throws Exception {
        // An exit code other than 0, or no mcs at all, fails the whole class before any test runs.
        assertEquals(0, new ProcessBuilder("mcs", "-target:library", "-pkg:nunit", "-out:"+testRoot.getRoot()+"/SampleTests.dll",
                "src/test/resources/SampleTests.cs").inheritIO().start().waitFor());
    }

    /**
     * A null clr leaves "CLR version" unset, and the status of this first initialize is dropped.
     */
    private static CLauncherImpl launcher(String root, String console, String platform, String clr) {
        CLauncherImpl launcher = new CLauncherImpl();
        launcher.setParamValue("General", "Test root path", root);
        launcher.setParamValue("xUnit.net", "xUnit console path", console);
        launcher.setParamValue("xUnit.net", "Platform type", platform);
        if (clr != null)
            launcher.setParamValue("xUnit.net", "CLR version", clr);
        launcher.initialize(0, "", "");
        return launcher;
    }

    private static CReturnStatus run(CLauncherImpl launcher) {
        return launcher.run(1, "", "SampleTests", 0, 0, "SampleTests", new Vector<CTestcaseParam>(), "");
    }

    @Test
    public void initializeReportsMissingParameter() {
        // This is a second initialize, and status 2 with the parameter name in the first step's
        // message is the expected failure.
        CReturnStatus status = launcher("/tmp", CONSOLE, "64 bits", null).initialize(0, "", "");
        assertEquals(2, status.getStatus());
        String message = status.getExecutionSteps().get(0).getMessage();
        assertTrue(message, message.startsWith("Exception during initialize: ") && message.contains("CLR version"));
    }

    @Test
    public void scanFindsAssembliesBelowRoot() throws Exception {
        File root = folder.getRoot();
        new File(root, "sub").mkdir();
        for (String name : new String[] {"a.dll", "sub/b.dll", "notes.txt"})
            new File(root, name).createNewFile();
        String found = "";
        for (CScannedTest test : launcher(root.getPath(), CONSOLE, "64 bits", "CLR 4").scanPhysicalTests())
            found += test.getPath()+":"+test.getName()+" ";
        // a.dll gives an empty path and the name "a", and sub/b.dll gives the path "sub" and the
        // name "b"; notes.txt is skipped and the order follows sorted file names.
        assertEquals(":a sub:b ", found);
        // A root that does not exist must give an empty list, not an exception.
        assertTrue(launcher(root+"/missing", CONSOLE, "64 bits", "CLR 4").scanPhysicalTests().isEmpty());
    }

    @Test
    public void runScoresSampleTests() throws Exception {
        CLauncherImpl launcher = launcher(testRoot.getRoot().getPath(), CONSOLE, "64 bits", "CLR 4");
        launcher.preRun(1, "", "SampleTests", new Vector<CTestAttribute>(), "");
        CReturnStatus status = run(launcher);
        assertEquals(1, launcher.postRun(1, "", "SampleTests").getStatus());

        // One sample fails, so the run gives 2 overall; the steps are a suite header, then the
        // tests by name: Fails gives 2, Ignored gives 3 with "executed: False" and "time: -", and
        // Passes gives 1.
        assertEquals(2, status.getStatus());
        String steps = "";
        for (CExecutionStep step : status.getExecutionSteps())
            steps += step.getStatus()+" "+step.getMessage().replaceAll("time: [0-9.]+", "time: t")+"\n";
        assertEquals("2 [Testsuite: SampleTests]\n2 - 'SampleTests.Fails' executed: True time: t\n"
                + "3 - 'SampleTests.Ignored' executed: False time: -\n1 - 'SampleTests.Passes' executed: True time: t\n", steps);

        Vector<File> attachments = launcher.takeTestcaseMessageAttachments();
        assertEquals("xunit_report.xml", attachments.get(1).getName());
        // The text file reports 2 tests run, so the ignored test is not counted.
        assertTrue(Files.readString(attachments.get(0).toPath()).contains("Tests run: 2"));

        // A path holding a space still reaches the runner as one report argument.
        File spaced = new File(testRoot.getRoot(), "test path");
        spaced.mkdir();
        Files.copy(new File(testRoot.getRoot(), "SampleTests.dll").toPath(), new File(spaced, "SampleTests.dll").toPath());
        // Four steps are the suite header plus the three tests.
        assertEquals(4, launcher.run(1, "test path", "SampleTests", 0, 0, "SampleTests", new Vector<CTestcaseParam>(), "").getExecutionSteps().size());
    }

    @Test
    public void runnerMatchesPlatformAndClrIgnoringCase() throws Exception {
        // Each row gives the expected runner name: 32 bits adds ".x86" and CLR 4 adds ".clr4",
        // whatever the letter case of the inputs.
        String[][] pairs = {{"32 BITS", "clr 2", "xunit.console.x86"}, {"64 Bits", "Clr 2", "xunit.console"},
                {"32 bits", "CLR 4", "xunit.console.clr4.x86"}, {"64 BITS", "clr 4", "xunit.console.clr4"}};
        for (String[] pair : pairs) {
            // Each fresh folder holds only a link with the expected name, so no other runner name
            // exists in the console folder.
            File console = folder.newFolder();
            Files.createSymbolicLink(new File(console, pair[2]).toPath(), new File(CONSOLE, "xunit.console").toPath());
            assertEquals(pair[2], 2, run(launcher(testRoot.getRoot().getPath(), console.getPath(), pair[0], pair[1])).getStatus());
        }
    }
}
