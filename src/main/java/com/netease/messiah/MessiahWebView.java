/*
 * Manages in-game web pages keyed by small integer indices. Each page is held across four parallel
 * SparseArrays (dialog, WebView, back button, link mode), and all of them are touched only inside
 * runnables on the UI thread. createWebView builds a page at the first unused index. Every other
 * public call names an index and goes through onPage, which posts the change to the UI thread and
 * drops it when no WebView sits at that index. A file chooser's callback waits in a static field
 * until the activity forwards its result to onActivityResult, and removeWebView frees an index for
 * reuse.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * In-game web pages: each index is one WebView in its own dialog over the game, with a back button
 * in its corner. A page's file chooser returns through onActivityResult.
 */
public class MessiahWebView {
    /**
     * Request code that ties the chooser's startActivityForResult to onActivityResult; results
     * carrying any other code are ignored there.
     */
    private static final int FILE_CHOOSER_REQUEST = 10010;
    /**
     * Set by initialize; getInstance returns null until then.
     */
    private static MessiahWebView instance = null;
    /**
     * The pending chooser callback. It is static so the static onActivityResult can reach it, and
     * it is cleared after one delivery.
     */
    private static ValueCallback<Uri[]> sFileCallback = null;

    private final Activity m_activity;
    private final SparseArray<Dialog> mDialogs = new SparseArray<Dialog>();
    private final SparseArray<WebView> mWebViews = new SparseArray<WebView>();
    private final SparseArray<Button> mBackButtons = new SparseArray<Button>();
    /**
     * Link mode per index: true keeps followed links inside the page, false hands them to other
     * apps. An index that was never set reads as true.
     */
    private final SparseBooleanArray mInternalLinks = new SparseBooleanArray();

    public MessiahWebView(Activity activity) {
        m_activity = activity;
    }

    public static MessiahWebView getInstance() {
        return instance;
    }

    public void initialize() {
        instance = this;
    }

    /**
     * Must be called from the activity's onActivityResult. The parsed result is passed on whatever
     * the result code, and then the stored callback is dropped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || sFileCallback == null) {
            return;
        }
        sFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        sFileCallback = null;
    }

    /** Builds a hidden page at the lowest free index and loads url when it is not empty. */
    public void createWebView(final String url) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scans upward for the first index with no WebView, so with pages at 0 and 2 the
                // new page takes 1. The index is chosen when this runnable runs, not when
                // createWebView is called.
                int free = 0;
                while (mWebViews.get(free) != null) {
                    free++;
                }
                final int index = free;
                final WebView webView = new WebView(m_activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Defaults to true, so navigation stays in the WebView until loadUrl
                        // stores false for this index; returning false lets the WebView load the
                        // URL itself.
                        if (mInternalLinks.get(index, true)) {
                            return false;
                        }
                        // Returning true tells the WebView this navigation is handled here, so the
                        // page itself does not move.
                        try {
                            m_activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        } catch (ActivityNotFoundException e) {
                            // no installed app handles this link; stay on the current page
                        }
                        return true;
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                        // Stores the callback for onActivityResult; returning true tells the
                        // WebView the app will deliver the result.
                        sFileCallback = callback;
                        m_activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                        return true;
                    }
                });
                FrameLayout layout = new FrameLayout(m_activity);
                layout.addView(webView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Button back = new Button(m_activity);
                back.setText("Back");
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back walks the page history first. Only when no history is left does it
                        // hide the dialog, which keeps the page and its index.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            setVisible(index, false);
                        }
                    }
                });
                layout.addView(back, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
                // A translucent dialog without a title bar, so the game stays visible around a
                // page that setWebViewRect has made smaller.
                Dialog dialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(layout);
                // The three arrays are filled together. onPage checks only mWebViews, so the
                // arrays must stay in step.
                mDialogs.put(index, dialog);
                mWebViews.put(index, webView);
                mBackButtons.put(index, back);
                // Without a URL the page stays blank until loadUrl. Creating a page never shows
                // its dialog; setVisible does that.
                if (url != null && !url.isEmpty()) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Runs action on the UI thread with the page's dialog and WebView, and silently skips an index
     * that has no page. createWebView posts the same way, so a call made after it on the same
     * thread already sees the new page.
     */
    private void onPage(final int index, final PageAction action) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebViews.get(index) != null) {
                    action.run(mDialogs.get(index), mWebViews.get(index));
                }
            }
        });
    }

    private interface PageAction {
        void run(Dialog dialog, WebView webView);
    }

    public void setVisible(int index, final boolean visible) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                if (visible) {
                    dialog.show();
                } else {
                    dialog.hide();
                }
            }
        });
    }

    /**
     * Loads url into the page. With fromInternalLink the links the player follows stay in the page;
     * without, they open in the system browser.
     */
    public void loadUrl(final int index, final String url, final boolean fromInternalLink) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                // The link mode is stored before loading, so links followed from the new page
                // already obey it.
                mInternalLinks.put(index, fromInternalLink);
                webView.loadUrl(url);
            }
        });
    }

    public void removeWebView(final int index) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                // Dismisses before destroying, and removes every array entry so the index is free
                // for the next createWebView.
                dialog.dismiss();
                webView.destroy();
                mDialogs.remove(index);
                mWebViews.remove(index);
                mBackButtons.remove(index);
                mInternalLinks.delete(index);
            }
        });
    }

    public void evaluateJS(int index, final String js) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    public void setCanceledOnTouchOutside(int index, final boolean cancel) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                dialog.setCanceledOnTouchOutside(cancel);
            }
        });
    }

    public void setBackButtonVisible(final int index, final boolean visible) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
                mBackButtons.get(index).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setBackgroundTransparent(int index) {
        // Same as setBackgroundColor with a fully transparent color, so the game can show through
        // the empty parts of the page.
        setBackgroundColor(index, Color.TRANSPARENT);
    }

    public void setOpacityWebView(int index, final float alpha) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                // Fades only the WebView; the back button keeps full opacity.
                webView.setAlpha(alpha);
            }
        });
    }

    public void setBackgroundColor(int index, final int color) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                webView.setBackgroundColor(color);
            }
        });
    }

    /** Places the page at x, y (pixels from the top left) with the given size. */
    public void setWebViewRect(int index, final int x, final int y, final int width, final int height) {
        onPage(index, new PageAction() {
            public void run(Dialog dialog, WebView webView) {
                // TOP|START gravity makes x and y offsets from the top left corner instead of from
                // the window's default gravity position.
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.gravity = Gravity.TOP | Gravity.START;
                lp.x = x;
                lp.y = y;
                lp.width = width;
                lp.height = height;
                // The changed parameters only take effect on the dialog window once they are
                // written back with setAttributes.
                dialog.getWindow().setAttributes(lp);
            }
        });
    }
}
