// Stand-in for the agent's test case parameter; the launcher reads none.
package com.zenrano.xcommon.type;

public class CTestcaseParam {
}
