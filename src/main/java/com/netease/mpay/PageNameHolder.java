package com.netease.mpay;

/**
 * A host that keeps the statistics name of the page it shows.
 */
public interface PageNameHolder {
    String getPageName();

    void setPageName(String name);

    void setIgnored(boolean ignored);
}
