/*
 * Tracks login page history as a stack whose top is the list head, alongside the page currently
 * shown. push can show a page without recording it, and currentPushed remembers which case applies
 * so that isRoot and pop treat an unrecorded current page correctly.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.Logger2;

import java.util.LinkedList;
import java.util.NoSuchElementException;

class PageStack {
    private LinkedList pages = new LinkedList();
    LoginMode current = null;
    private boolean currentPushed = false;

    private void reset() {
        current = null;
        currentPushed = false;
    }

    void push(LoginMode page, boolean isRealCall) {
        // 仅在 isRealCall 为 true 时入栈
        if (isRealCall) {
            pages.addFirst(page);
        }
        current = page;
        currentPushed = isRealCall;
    }

    boolean isRoot() {
        // When current is on the stack, root means one entry or fewer; otherwise root means the
        // stack is empty.
        return currentPushed ? pages.size() <= 1 : pages.size() == 0;
    }

    LoginMode pop() {
        if (pages.isEmpty()) {
            reset(); // 重置状态
            return null;
        }

        try {
            // Returns the page being left, or null when current was never pushed. In that case the
            // stack top becomes current without being removed.
            LoginMode previous = currentPushed ? (LoginMode) pages.removeFirst() : null;
            if (!pages.isEmpty()) {
                current = (LoginMode) pages.getFirst();
                currentPushed = true;
            } else {
                reset();
            }

            return previous;
        } catch (NoSuchElementException e) {
            Logger2.d("PageStack: Unexpected state in pop operation");
            reset();
            return null;
        }
    }

    void clear() {
        pages = new LinkedList();
        current = null;
        currentPushed = false;
    }
}
