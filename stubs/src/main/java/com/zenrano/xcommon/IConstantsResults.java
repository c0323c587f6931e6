// Stand-in for the agent's result constants; the launcher reads none of them.
package com.zenrano.xcommon;

public interface IConstantsResults {
}
