package com.netease.mpay.view.subview;

import android.util.SparseArray;

import com.netease.mpay.widget.StatisticsLogger;

/**
 * Shows one subview of a content page at a time, each built once by its type. Subclasses build
 * them with createSubview (or createPage) and name them with subviewTag (or getPageName).
 */
public abstract class SubviewSwitcher {
    private final SparseArray<Subview> subviews = new SparseArray<>();
    private Subview current;

    protected String subviewTag(int type) {
        return getPageName(type);
    }

    protected String getPageName(int type) {
        return null;
    }

    public Subview createSubview(int type) {
        return createPage(type);
    }

    public Subview createPage(int type) {
        return null;
    }

    /**
     * Hides the current subview and shows the one of this type; an unknown type leaves the
     * current one shown.
     */
    public Subview switchTo(int type) {
        Subview next = subviews.get(type);
        if (next == null) {
            next = createSubview(type);
            if (next == null) {
                return current;
            }
            subviews.put(type, next);
        }
        if (current != null && current != next) {
            current.hide();
        }
        current = next;
        next.show();
        StatisticsLogger.getInstance().logPageShow(next.activity, subviewTag(type));
        return next;
    }

    public Subview show(int type) {
        return switchTo(type);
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
