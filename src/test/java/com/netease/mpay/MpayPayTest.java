package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.intent.LaunchParams;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.pay.activity.PayDialog;
import com.netease.mpay.pay.adapter.PayItemAdapter;
import com.netease.mpay.pay.divider.BottomSpacingDecoration;
import com.netease.mpay.pay.divider.GridSpacingDecoration;
import com.netease.mpay.pay.engine.PollOrderResultEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.mpay.AccountServer;

/** Order polling against the loopback account server, and the pay list's spacing. */
@RunWith(RobolectricTestRunner.class)
public class MpayPayTest {
    private AccountServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        ServerAddress.PRODUCTION_API_PREFIX = server.prefix();
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private PollOrderResultEngine engine(FragmentActivity activity, String user, String order) throws InterruptedException {
        PayIntentParams params = new PayIntentParams(new LaunchParams("g1", user, null), order, true);
        PollOrderResultEngine engine = new PollOrderResultEngine(activity, params, new PollOrderResultEngine.ResultHandler() {
            @Override
            protected void onResult(int result, PaymentResult type, String message) {
                results.add(result + ":" + type + ":" + message + (response != null ? ":" + response.status : ""));
            }
        }, new PayDialog(activity));
        // the resume check lets queries through after a second in front
        Thread.sleep(1100);
        PollOrderResultEngine.setCanStartPolling(true);
        engine.startPolling(100);
        return engine;
    }

    @Test
    public void pollingEndsWithTheOrderState() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine(activity, "u1", "o1");
        await(() -> server.queries() > 1);
        assertEquals(0, results.size());
        server.setOrder("o1", 1, null);
        await(() -> results.size() > 0);
        assertEquals("0:SUCCESS:null:1", results.get(0));

        results.clear();
        server.setOrder("o2", 2, "declined");
        PollOrderResultEngine second = engine(activity, "u1", "o2");
        await(() -> results.size() > 0);
        assertEquals("1:PAY_CHANNEL_ERROR:declined", results.get(0));
        second.stopPolling();
    }

    @Test
    public void taskErrorShowsThePayDialog() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PollOrderResultEngine engine = engine(activity, "u1", "");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("no order", shadowOf(dialog).getMessage().toString());
        // retry goes on polling: the same error comes back in a new dialog
        ShadowAlertDialog.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        engine.stopPolling();

        // a logged-out user can only log out
        ShadowAlertDialog.reset();
        engine(activity, "", "o3");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3:USER_LOGOUT:not logged in]", results.toString());
    }

    private static int[] bottoms(RecyclerView.ItemDecoration decoration, RecyclerView.LayoutManager layout, int columns, ArrayList<PayItemAdapter.PayItem> items) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layout);
        list.setAdapter(new PayItemAdapter(items));
        list.addItemDecoration(decoration);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        int[] out = new int[items.size() * 3];
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int index = list.getChildAdapterPosition(child);
            assertEquals(items.get(index).name, ((TextView) child).getText().toString());
            Rect rect = new Rect();
            decoration.getItemOffsets(rect, child, list, new RecyclerView.State());
            out[index * 3] = rect.left;
            out[index * 3 + 1] = rect.right;
            out[index * 3 + 2] = rect.bottom;
        }
        return out;
    }

    @Test
    public void payListSpacing() {
        ArrayList<PayItemAdapter.PayItem> items = new ArrayList<>();
        String[] names = {"alipay", "more", "wechat", "epay", "card", "bank"};
        for (int i = 0; i < names.length; i++) {
            items.add(new PayItemAdapter.PayItem(i == 1 ? 2 : 1, names[i]));
        }
        FragmentActivity context = Robolectric.buildActivity(FragmentActivity.class).get();
        // no gap under the header, the item above it and the last item
        int[] linear = bottoms(new BottomSpacingDecoration(10), new LinearLayoutManager(context), 1, items);
        assertEquals("0 0 10 10 10 0", bottomsOf(linear));
        // a grid of 3 after the header: columns 0..2 get left 0/4/8 and right 8/4/0; the last row no gap
        int[] grid = bottoms(new GridSpacingDecoration(12, 6, 3), new GridLayoutManager(context, 3), 3, items);
        assertEquals("[0, 8, 0, 0, 0, 0, 0, 8, 6, 4, 4, 6, 8, 0, 6, 0, 8, 0]", java.util.Arrays.toString(grid));
    }

    private static String bottomsOf(int[] offsets) {
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < offsets.length; i += 3) {
            sb.append(offsets[i]).append(' ');
        }
        return sb.toString().trim();
    }
}
