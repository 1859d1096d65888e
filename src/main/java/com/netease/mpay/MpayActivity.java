/*
 * Hosts one SDK page per activity. onCreate asks PageLauncher for the page named in the intent,
 * fills in its intent data and runs its setup hooks, and after that every activity callback is
 * passed on to the page. When no page can be built the activity finishes at once, so every later
 * callback checks page for null.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;

/**
 * Host activity of the SDK's pages: builds the page its intent names, hands it the intent data and
 * forwards the activity's lifecycle to it.
 */
public class MpayActivity extends FragmentActivity {
    public static final String EXTRA_PAGE = "netease_mpay__page";

    private BasePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the page is built, so saved state is already restored when any page hook
        // runs.
        SavedStateHelper.restoreState(this, savedInstanceState);
        page = PageLauncher.createPage(this, getIntent());
        if (page == null) {
            // The remaining lifecycle callbacks still run after finish, which is why the other
            // callbacks guard against a null page.
            finish();
            return;
        }
        // intentData is set before any other page hook runs, and the window style is applied
        // before launchIntent and the page's onCreate.
        page.intentData = page.parseIntent(getIntent());
        page.applyWindowStyle();
        page.launchIntent();
        page.onCreate(savedInstanceState);
    }

    /**
     * Falls back to the window title when the layout has no title view.
     */
    public void setActionBarTitle(String title) {
        TextView titleView = findViewById(R.id.netease_mpay__action_title);
        if (titleView != null) {
            titleView.setText(title);
        } else {
            setTitle(title);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // A page may build its own view for a tag name. A null view, or no page yet, falls back to
        // the default inflation.
        View view = page == null ? null : page.createView(name, context, attrs);
        return view != null ? view : super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (page != null) {
            page.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (page != null) {
            page.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (page != null) {
            page.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            // onShow follows onResume on every resume, and onHide follows onPause, so this pair of
            // hooks tracks visibility.
            page.onResume();
            page.onShow();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (page != null) {
            page.onReady();
        }
    }

    @Override
    protected void onPause() {
        // On the way down the page hears of pause, stop and destroy before the activity's own
        // super call, the reverse of the order on the way up.
        if (page != null) {
            page.onPause();
            page.onHide();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (page != null) {
            page.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDestroy();
            // onDetach comes after onDestroy as the page's final hook.
            page.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (page != null) {
            page.onFocusChanged(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        // The page consumes back by returning true. Otherwise, or when there is no page, the
        // default back handling runs.
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            // The page also receives the result code wrapped in a new ActivityResultHandler.
            page.onActivityResult(requestCode, resultCode, data, new ActivityResultHandler(resultCode));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (page != null) {
            page.onNewIntent(intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (page != null) {
            // The page sees every touch, but its answer is ignored; the activity's own handling
            // decides the return value.
            page.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // SDK state goes into the same bundle after the framework's state and before the page's
        // own state.
        SavedStateHelper.saveState(outState);
        if (page != null) {
            page.onSaveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (page != null) {
            page.onRestoreState(savedInstanceState);
        }
    }
}
