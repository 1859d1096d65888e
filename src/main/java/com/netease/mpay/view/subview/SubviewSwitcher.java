package com.netease.mpay.view.subview;

import android.util.SparseArray;

import com.netease.mpay.widget.StatisticsLogger;

/**
 * Shows one subview of a page at a time, building each on first use and keeping it. Subclasses
 * build them in createSubview (or createPage) and name them in subviewTag (or getPageName); the
 * name is logged when the subview shows.
 */
public abstract class SubviewSwitcher {
    private final SparseArray<Subview> subviews = new SparseArray<>();
    private Subview current;

    public Subview createSubview(int type) {
        return createPage(type);
    }

    public Subview createPage(int type) {
        return null;
    }

    protected String subviewTag(int type) {
        return getPageName(type);
    }

    protected String getPageName(int type) {
        return null;
    }

    public void switchTo(int type) {
        Subview next = subviews.get(type);
        if (next == null) {
            next = createSubview(type);
            if (next == null) {
                return;
            }
            subviews.put(type, next);
        }
        if (current != null && current != next) {
            current.onPause();
            current.hide();
        }
        current = next;
        next.show();
        String tag = subviewTag(type);
        if (tag != null) {
            StatisticsLogger.getInstance().logPageShow(next.activity, tag);
        }
    }

    public void show(int type) {
        switchTo(type);
    }

    public Subview getSubview(int type) {
        return subviews.get(type);
    }

    public Subview get(int type) {
        return getSubview(type);
    }

    public Subview getCurrent() {
        return current;
    }

    public Subview current() {
        return current;
    }
}
