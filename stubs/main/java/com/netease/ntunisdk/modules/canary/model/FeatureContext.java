// Stand-in for the canary module's query context (user and device attributes; none are used here).
package com.netease.ntunisdk.modules.canary.model;

public class FeatureContext {
}
