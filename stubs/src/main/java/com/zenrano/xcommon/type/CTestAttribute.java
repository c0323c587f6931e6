// Stand-in for the agent's test attribute; the launcher reads none.
package com.zenrano.xcommon.type;

public class CTestAttribute {
}
