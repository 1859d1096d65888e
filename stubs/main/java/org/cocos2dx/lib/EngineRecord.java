// Stand-in for the native engine (libGame.so): what reaches the engine is recorded here, one entry
// a call ("name(arg1, arg2)"), for the start driver and the tests to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineRecord {
    private static final List<String> sCalls = new ArrayList<String>();

    private EngineRecord() {
    }

    public static synchronized void add(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object a = args[i];
            sb.append(a instanceof Object[] ? Arrays.toString((Object[]) a) : String.valueOf(a));
        }
        sCalls.add(sb.append(')').toString());
    }

    public static synchronized List<String> calls() {
        return new ArrayList<String>(sCalls);
    }

    /** The entries whose name is name, each as its argument text between the parentheses. */
    public static synchronized List<String> argsOf(String name) {
        List<String> found = new ArrayList<String>();
        for (String c : sCalls) {
            if (c.startsWith(name + "(")) {
                found.add(c.substring(name.length() + 1, c.length() - 1));
            }
        }
        return found;
    }

    public static synchronized void clear() {
        sCalls.clear();
    }
}
