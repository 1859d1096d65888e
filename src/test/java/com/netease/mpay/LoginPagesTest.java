/*
 * Opens MpayActivity through PageLauncher with a LoginIntentData built per test and clicks through
 * the login pages against the loopback AccountServer, whose prefix replaces the production API
 * prefix in setUp. Each test checks which page root is visible, the latest toast or dialog, and
 * what the intent's listener recorded in results as "account:loginType" or "cancel". Server calls
 * complete on other threads, so await alternates between advancing the main looper and sleeping in
 * real time. setUp also resets the dialog and toast shadows and reports the device as a phone;
 * phone(false) switches that off before a page is opened.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.intent.LaunchParams;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.login.LoginManager;
import com.netease.mpay.login.activity.LoginActivityHelper;
import com.netease.mpay.server.config.LoginFlags;
import com.netease.mpay.server.response.LoginChannel;
import com.netease.mpay.server.response.ServerLogin;
import com.netease.mpay.storage.module.UserAccountList;
import com.netease.mpay.storage.module.UserInfo;
import com.netease.mpay.storage.module.UserRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.mpay.AccountServer;

/** The login page as the page host builds it from its intent, against the loopback login server. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {
    /**
     * The mobile number used as the account in the mobile flows and in stored records.
     */
    private static final String MOBILE = "13800000001";
    private AccountServer server;
    private MpayActivity activity;
    /**
     * One entry per listener call, kept across every open() in a test, so later checks count
     * earlier logins too.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // Set before any page opens so every request goes to the loopback server.
        ServerAddress.PRODUCTION_API_PREFIX = server.prefix();
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        phone(true);
    }

    private static void phone(boolean telephony) {
        // Only takes effect for pages opened after the call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginIntentData data(int... channels) {
        // Each LoginIntentData gets a listener that appends its outcome to results.
        LoginIntentData d = new LoginIntentData(new LaunchParams("g1", null, null), new LoginIntentData.Listener() {
            @Override
            public void onLogin(LoginActivityHelper.LoginResult result) {
                results.add(result.account + ":" + result.loginType);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        d.config = new LoginChannel.ServerConfig();
        for (int type : channels) {
            // Each channel type becomes a ServerLogin named "ch" plus the type, in the order
            // given.
            d.config.channels.add(new ServerLogin(type, "ch" + type));
        }
        d.productId = "p1";
        // With PRIVACY an unticked box is asked about in a dialog; with 0 it is refused with a
        // toast, as privacyBoxGatesChannelChoice shows.
        d.loginFlag = LoginFlags.PRIVACY;
        return d;
    }

    private void open(LoginIntentData d) {
        // setup() runs create, start and resume, so the first page is already laid out when this
        // returns.
        Intent intent = PageLauncher.createIntent(RuntimeEnvironment.getApplication(), PageLauncher.Page.LoginActivity, d);
        activity = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
    }

    /**
     * Searches inside one page root, since several pages reuse the same child ids.
     */
    private View view(int root, int id) {
        return activity.findViewById(root).findViewById(id);
    }

    /**
     * A root that has not been inflated counts as not shown.
     */
    private boolean shown(int root) {
        View v = activity.findViewById(root);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * performClick returns false when no listener handled the click; the 600 ms of looper time let
     * delayed page changes run.
     */
    private void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void type(int root, int id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    private static void dialogButton(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At most 300 rounds, about 3 s of real time and 15 s of looper time, before the final
     * assertion fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that a later wait for the same text cannot match this toast.
        ShadowToast.reset();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    private UserAccountList stored(UserRecord... records) {
        UserAccountList list = new UserAccountList();
        list.accounts.addAll(Arrays.asList(records));
        return list;
    }

    @Test
    public void firstPageFollowsChannelsAccountsAndEntryFlags() {
        // A single mobile channel opens the mobile page with the privacy box.
        open(data(7));
        assertTrue(shown(R.id.netease_mpay__login_mobile_channel));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.netease_mpay__privacy_checkbox_content).getVisibility());
        // Adding type 2 switches the first page to the prefer-mobile one.
        open(data(7, 2));
        assertTrue(shown(R.id.netease_mpay__login_prefer_mobile));
        LoginIntentData d = data(7, 14);
        d.config.moreChannelFirst = true;
        open(d);
        assertTrue(shown(R.id.netease_mpay__login_more_channel));
        // moreChannelFirst opens the channel list with one entry for each of the two channels.
        assertEquals(2, ((ViewGroup) view(R.id.netease_mpay__login_more_channel, R.id.netease_mpay__channel_list)).getChildCount());
        d = data(14);
        // entryConfig.douyin set with type 14 opens its own entry page.
        d.config.entryConfig.douyin = true;
        open(d);
        assertTrue(shown(R.id.netease_mpay__login_douyin));
        d = data(7, 17);
        d.accounts = stored(new UserRecord(MOBILE, 17, "t1"));
        open(d);
        assertTrue(shown(R.id.netease_mpay__login_with_user));
        // With a stored account the user page shows and the privacy box is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.netease_mpay__privacy_checkbox_content).getVisibility());
        // a single stored QR account logs in by QR code on a device that is no phone
        phone(false);
        open(d);
        // The same data as the user page above, with the telephony feature turned off.
        assertTrue(shown(R.id.netease_mpay__login_qrcode));
    }

    @Test
    public void privacyBoxGatesChannelChoice() throws Exception {
        LoginIntentData d = data(7, 21);
        d.config.moreChannelFirst = true;
        open(d);
        // Child 1 is the type 21 channel, the second one given to data().
        View douyin = ((ViewGroup) view(R.id.netease_mpay__login_more_channel, R.id.netease_mpay__channel_list)).getChildAt(1);
        click(douyin);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Declining the dialog logs nothing in and marks the box unselected.
        assertTrue(results.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.netease_mpay__rule_unselected).getVisibility());
        click(douyin);
        // Agreeing ticks the box and goes on with the login.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, view(R.id.netease_mpay__privacy_checkbox_content, R.id.netease_mpay__rule_selected).getVisibility());
        // The stub server answers a type 21 login with account "douyin-21".
        await(() -> results.contains("douyin-21:21"));
        // without the privacy flow an unticked box is refused with a toast, no dialog
        d.loginFlag = 0;
        // Reset so that the null check below sees only dialogs from this page.
        ShadowAlertDialog.reset();
        open(d);
        click(((ViewGroup) view(R.id.netease_mpay__login_more_channel, R.id.netease_mpay__channel_list)).getChildAt(1));
        assertEquals(text(R.string.netease_mpay__agree_rule_to_login), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storedUserOnePassAndMoreChannels() throws Exception {
        LoginIntentData d = data(7);
        d.accounts = stored(new UserRecord("u1@163.com", 2, "t1"));
        open(d);
        assertEquals("u1@163.com", ((TextView) view(R.id.netease_mpay__login_with_user, R.id.netease_mpay__login_username)).getText().toString());
        // One click logs in as the stored user with its own type, 2.
        click(view(R.id.netease_mpay__login_with_user, R.id.netease_mpay__login_login));
        await(() -> results.contains("u1@163.com:2"));
        // other account: the first page, with a back button to the user page
        click(view(R.id.netease_mpay__login_with_user, R.id.netease_mpay__login_with_other));
        assertTrue(shown(R.id.netease_mpay__login_mobile_channel));
        // The first back returns to the user page; the second one cancels the whole login.
        activity.onBackPressed();
        assertTrue(shown(R.id.netease_mpay__login_with_user));
        activity.onBackPressed();
        assertEquals("cancel", results.get(results.size() - 1));
        // an outside login's mock page hands back to its caller on back
        d = data(7);
        // With mockLogin the page's back finishes it with RESULT_CANCELED and no listener call.
        d.mockLogin = true;
        open(d);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        d = data(7);
        d.onePassToken = "carrier-tok";
        // A one-pass token opens the one-pass page, which also needs the box ticked before it logs
        // in.
        d.onePassCarrier = "CMCC";
        open(d);
        assertTrue(shown(R.id.netease_mpay__login_one_pass));
        click(view(R.id.netease_mpay__login_one_pass, R.id.netease_mpay__login_login));
        assertEquals(text(R.string.netease_mpay__agree_rule_to_login), ShadowToast.getTextOfLatestToast());
        click(view(R.id.netease_mpay__login_one_pass, R.id.netease_mpay__rule_checkbox_content));
        click(view(R.id.netease_mpay__login_one_pass, R.id.netease_mpay__login_login));
        // The stub logs one-pass in as "onepass-" plus the token, with type 7.
        await(() -> results.contains("onepass-carrier-tok:7"));
        // "other" leaves one-pass for the plain mobile page
        click(view(R.id.netease_mpay__login_one_pass, R.id.netease_mpay__login_with_other));
        assertTrue(shown(R.id.netease_mpay__login_mobile_channel));
    }

    @Test
    public void mobileSmsThenSetPasswordThenPasswordLogin() throws Exception {
        open(data(7));
        int root = R.id.netease_mpay__login_mobile_channel;
        click(view(root, R.id.netease_mpay__login_login));
        // The privacy check comes before the mobile-number check.
        assertEquals(text(R.string.netease_mpay__agree_rule_to_login), ShadowToast.getTextOfLatestToast());
        click(activity.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        click(view(root, R.id.netease_mpay__login_login));
        assertEquals(text(R.string.netease_mpay__login_input_mobile), ShadowToast.getTextOfLatestToast());
        type(root, R.id.netease_mpay__mobile_input, MOBILE);
        // The stub will ask this mobile to set a password after its SMS login.
        server.login.setNextStep(MOBILE, "set_password");
        click(view(root, R.id.netease_mpay__login_login));
        // the SMS step sends its code at once; a full code logs in by itself
        int sms = R.id.netease_mpay__mobile_sms_login;
        assertTrue(shown(sms));
        await(() -> server.login.smsCode(MOBILE) != null);
        // A full six-digit code is submitted without a click; the stub refuses this one with the
        // toast awaited next.
        type(sms, R.id.netease_mpay__sms_code, "000000");
        awaitToast("wrong sms code");
        type(sms, R.id.netease_mpay__sms_code, server.login.smsCode(MOBILE));
        await(() -> shown(R.id.netease_mpay__mobile_set_pass));
        type(R.id.netease_mpay__mobile_set_pass, R.id.netease_mpay__password, "pw1");
        click(view(R.id.netease_mpay__mobile_set_pass, R.id.netease_mpay__ok));
        // The second password field is still empty, so the two do not match.
        assertEquals(text(R.string.netease_mpay__password_mismatch), ShadowToast.getTextOfLatestToast());
        type(R.id.netease_mpay__mobile_set_pass, R.id.netease_mpay__password_again, "pw1");
        click(view(R.id.netease_mpay__mobile_set_pass, R.id.netease_mpay__ok));
        await(() -> results.contains(MOBILE + ":7"));
        // After a login is handed to the listener the page finishes.
        assertTrue(activity.isFinishing());

        open(data(7));
        click(activity.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        type(root, R.id.netease_mpay__mobile_input, MOBILE);
        click(view(root, R.id.netease_mpay__login_login));
        // From the SMS step the page can switch to password login.
        click(view(sms, R.id.netease_mpay__switch_login));
        int pwd = R.id.netease_mpay__mobile_pwd_login;
        assertTrue(shown(pwd));
        type(pwd, R.id.netease_mpay__password, "bad");
        click(view(pwd, R.id.netease_mpay__login_login));
        awaitToast("wrong password");
        // the server asks to verify the mobile before the login is handed back
        server.login.setNextStep(MOBILE, "verify");
        type(pwd, R.id.netease_mpay__password, "pw1");
        click(view(pwd, R.id.netease_mpay__login_login));
        int verify = R.id.netease_mpay__mobile_verify;
        await(() -> shown(verify));
        String sent = server.login.smsCode(MOBILE);
        click(view(verify, R.id.netease_mpay__send_sms));
        // Sending replaces the stub's code, so the wait is for a code different from the earlier
        // one.
        await(() -> !sent.equals(server.login.smsCode(MOBILE)));
        type(verify, R.id.netease_mpay__sms_code, server.login.smsCode(MOBILE));
        click(view(verify, R.id.netease_mpay__ok));
        // The first entry is the login from the first half of this test.
        await(() -> results.size() == 2);
        assertEquals(MOBILE + ":7", results.get(1));
    }

    @Test
    public void otherMobileLoginRelatedAccountAndVerify() throws Exception {
        open(data(14));
        int root = R.id.netease_mpay__login_with_none_user;
        // Type 14 alone opens the page for a device with no stored user.
        assertTrue(shown(root));
        click(view(root, R.id.netease_mpay__login_login));
        assertEquals(text(R.string.netease_mpay__login_input_mobile), ShadowToast.getTextOfLatestToast());
        type(root, R.id.netease_mpay__mobile_input, MOBILE);
        server.login.setNextStep(MOBILE, "related");
        click(view(root, R.id.netease_mpay__login_login));
        int sms = R.id.netease_mpay__other_mobile_sms;
        await(() -> shown(sms) && server.login.smsCode(MOBILE) != null);
        // a refused code moves on to the verification-code step
        type(sms, R.id.netease_mpay__sms_code, "1");
        click(view(sms, R.id.netease_mpay__login_login));
        int vcode = R.id.netease_mpay__other_mobile_vcode;
        await(() -> shown(vcode));
        type(vcode, R.id.netease_mpay__mobile_input, MOBILE);
        String first = server.login.smsCode(MOBILE);
        click(view(vcode, R.id.netease_mpay__send_sms));
        await(() -> !first.equals(server.login.smsCode(MOBILE)));
        type(vcode, R.id.netease_mpay__sms_code, server.login.smsCode(MOBILE));
        click(view(vcode, R.id.netease_mpay__login_login));
        int related = R.id.netease_mpay__mobile_related_login;
        await(() -> shown(related));
        String second = server.login.smsCode(MOBILE);
        click(view(related, R.id.netease_mpay__send_sms));
        await(() -> !second.equals(server.login.smsCode(MOBILE)));
        type(related, R.id.netease_mpay__sms_code, server.login.smsCode(MOBILE));
        click(view(related, R.id.netease_mpay__login_login));
        // The stub reports the related account as "related-" plus the mobile, with type 7.
        await(() -> results.contains("related-" + MOBILE + ":7"));

        // the server asks for a mobile2 check: the page waits until it is verified
        open(data(14));
        type(root, R.id.netease_mpay__mobile_input, MOBILE);
        server.login.setNextStep(MOBILE, "mobile2_verify");
        String third = server.login.smsCode(MOBILE);
        click(view(root, R.id.netease_mpay__login_login));
        // This login sends a new SMS code on its own, so the wait is for a changed code with the
        // SMS page shown.
        await(() -> !third.equals(server.login.smsCode(MOBILE)) && shown(sms));
        type(sms, R.id.netease_mpay__sms_code, server.login.smsCode(MOBILE));
        click(view(sms, R.id.netease_mpay__login_login));
        int verify = R.id.netease_mpay__login_mobile2_verify;
        // The status text comes from the stub until the mobile2 check passes.
        await(() -> shown(verify) && "waiting".equals(((TextView) view(verify, R.id.netease_mpay__verify_status)).getText().toString()));
        server.login.setMobile2Verified(MOBILE);
        // Refresh asks the server again, now that the stub has marked the mobile verified.
        click(view(verify, R.id.netease_mpay__verify_refresh));
        // Two logins in this test: the related one and this one.
        await(() -> results.size() == 2);
    }

    @Test
    public void ursLoginWithSmsStep() throws Exception {
        LoginIntentData d = data(2);
        // The box starts ticked, so no privacy gate interrupts the flow.
        d.checkedByDefault = true;
        open(d);
        // The list holds only the type 2 channel.
        click(((ViewGroup) view(R.id.netease_mpay__login_more_channel, R.id.netease_mpay__channel_list)).getChildAt(0));
        int urs = R.id.netease_mpay__urs_login;
        assertTrue(shown(urs));
        click(view(urs, R.id.netease_mpay__login_login));
        // An empty account is refused before any request is sent.
        assertEquals(text(R.string.netease_mpay__urs_input_account), ShadowToast.getTextOfLatestToast());
        type(urs, R.id.netease_mpay__urs_account, "u1@163.com");
        type(urs, R.id.netease_mpay__password, "pw");
        click(view(urs, R.id.netease_mpay__login_login));
        // The stub knows no password for this account yet.
        awaitToast("wrong account or password");
        server.login.setPassword("u1@163.com", "pw");
        // From now on the stub requires an SMS step for this account.
        server.login.setUrsSmsRequired("u1@163.com");
        click(view(urs, R.id.netease_mpay__login_login));
        int sms = R.id.netease_mpay__urs_login_sms;
        await(() -> shown(sms));
        click(view(sms, R.id.netease_mpay__send_sms));
        await(() -> server.login.smsCode("u1@163.com") != null);
        type(sms, R.id.netease_mpay__sms_code, server.login.smsCode("u1@163.com"));
        click(view(sms, R.id.netease_mpay__login_login));
        await(() -> results.contains("u1@163.com:2"));
    }

    @Test
    public void qrcodeLoginScanConfirmAndWechatCode() throws Exception {
        phone(false);
        LoginIntentData d = data(7, 17);
        d.accounts = stored(new UserRecord(MOBILE, 17, "t1"));
        open(d);
        int qr = R.id.netease_mpay__login_qrcode;
        TextView url = (TextView) view(qr, R.id.netease_mpay__qrcode_text);
        await(() -> url.getText().length() > 0);
        // The uuid is everything after "uuid=" in the shown code text.
        String uuid = url.getText().toString().replaceAll(".*uuid=", "");
        server.login.scanQrcode(uuid);
        // After the scan the status asks the user to confirm on the scanning device.
        await(() -> text(R.string.netease_mpay__confirm_on_mobile).equals(((TextView) view(qr, R.id.netease_mpay__verify_status)).getText().toString()));
        server.login.confirmQrcode(uuid, "pc-user");
        // The confirmed login is handed back with the stored account's type, 17.
        await(() -> results.contains("pc-user:17"));

        // this device confirms a code it scanned, as its logged-in user; an expired code says so
        d = data(7);
        d.scanUuid = server.login.newQrcode();
        // A scan uuid with a logged-in user opens the scancode_with_user page.
        d.scanUser = new UserInfo("uid1", MOBILE, "t1");
        open(d);
        click(view(R.id.netease_mpay__scancode_with_user, R.id.netease_mpay__ok));
        await(() -> shown(R.id.netease_mpay__qrcode_scanned_success));
        d.scanUuid = server.login.newQrcode();
        server.login.expireQrcode(d.scanUuid);
        open(d);
        click(view(R.id.netease_mpay__scancode_with_user, R.id.netease_mpay__ok));
        await(() -> shown(R.id.netease_mpay__qrcode_expired));
        click(view(R.id.netease_mpay__qrcode_expired, R.id.netease_mpay__ok));
        // Acknowledging the expired code finishes the page.
        assertTrue(activity.isFinishing());
        // without a user the page asks to log in first
        d.scanUser = null;
        open(d);
        click(view(R.id.netease_mpay__scancode_none_user, R.id.netease_mpay__login_login));
        assertTrue(shown(R.id.netease_mpay__login_mobile_channel));

        d = data(7);
        // A ready-made code bitmap is shown in the image view.
        d.wxQrCode = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        open(d);
        ImageView code = activity.findViewById(R.id.netease_mpay__img_qr_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertTrue(code.getDrawable() != null);
    }

    @Test
    public void platformChoiceComesFirst() {
        LoginIntentData d = data(7);
        // Platform bits 1 and 8: the page for choosing a platform comes first and hides the ios
        // choice.
        d.platforms = 1 | 8;
        open(d);
        assertEquals(View.GONE, activity.findViewById(R.id.netease_mpay__ios).getVisibility());
        click(activity.findViewById(R.id.netease_mpay__harmony));
        // Choosing harmony sets platform 8 and moves on to the first login page.
        assertEquals(8, LoginManager.getInstance().getPlatform());
        assertTrue(shown(R.id.netease_mpay__login_mobile_channel));
    }

    @Test
    public void douyinLoginAndMigrates() throws Exception {
        LoginIntentData d = data(7, 21);
        d.config.entryConfig.douyin = true;
        d.checkedByDefault = true;
        open(d);
        TextView tip = (TextView) view(R.id.netease_mpay__login_douyin, R.id.netease_mpay__login_tip);
        // The tip ends with the game's name.
        assertTrue(tip.getText().toString().endsWith(com.netease.mpay.widget.GameInfo.getGameName(activity)));
        server.login.setDouyinAccounts(Arrays.asList("acc1"));
        click(view(R.id.netease_mpay__login_douyin, R.id.netease_mpay__login));
        int migrate = R.id.netease_mpay__login_douyin_migrate;
        await(() -> shown(migrate));
        // the migrate agreement is off: the login is refused
        click(view(migrate, R.id.netease_mpay__login));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Bit 2, value 4, of featureSwitches turns migration on.
        d.featureSwitches = 1 << 2;
        open(d);
        click(view(R.id.netease_mpay__login_douyin, R.id.netease_mpay__login));
        await(() -> shown(migrate));
        click(view(migrate, R.id.netease_mpay__login));
        // The first dialog's positive button leads to the warning dialog checked next, whose own
        // positive button confirms the login.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.netease_mpay__douyin_migrate_login_warn), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // A single account logs in with account "douyin" and type 21.
        await(() -> results.contains("douyin:21"));

        // two accounts: one is chosen, confirm waits 3 s
        server.login.setDouyinAccounts(Arrays.asList("a1", "a2"));
        open(d);
        click(view(R.id.netease_mpay__login_douyin, R.id.netease_mpay__login));
        int cloud = R.id.netease_mpay__login_douyin_cloud_migrate;
        await(() -> shown(cloud));
        View confirm = view(cloud, R.id.netease_mpay__login_confirm);
        assertFalse(confirm.isEnabled());
        // Confirm stays disabled until 3 s of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Choosing the second account makes "a2" the one logged in below.
        click(view(cloud, R.id.netease_mpay__migrate2));
        click(confirm);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> results.contains("a2:21"));

        // the mini-game entry logs in as mini
        server.login.setDouyinAccounts(null);
        d = data(7, 31);
        d.config.entryConfig.douyinMini = true;
        d.checkedByDefault = true;
        open(d);
        click(view(R.id.netease_mpay__login_douyin_cloud, R.id.netease_mpay__login));
        // The stub answers a type 31 login with account "douyin-31".
        await(() -> results.contains("douyin-31:31"));
    }
}
