// Stand-in for the gray-release switch's query context: the caller's attributes a feature's
// conditions are matched against.
package com.netease.ntunisdk.modules.canary.model;

import java.util.HashMap;
import java.util.Map;

public class FeatureContext {
    final Map<String, String> attributes = new HashMap<>();
}
