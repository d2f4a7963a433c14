/*
 * Drives the registration screens under Robolectric against the stub server and checks each
 * outcome both on screen and in the server's state. Most tests build an activity, type into its
 * fields, tap a button, then read the intent it started and build the next screen from that
 * intent, so the chain Login, RegisterPassword, RegisterVerify, MainActivity is walked one
 * activity at a time with the extras each screen really sent. The server's state (needCaptcha,
 * failing routes, seeded accounts) is set before the screen is built or the button tapped, because
 * the screens read it through their requests. Network failures are made either by StubServer.stop
 * or by listing a route in failing, and those tests then wait for the submit button to be enabled
 * again.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsano.app.activities.ListPageActivity;
import com.jalsano.app.activities.Login;
import com.jalsano.app.activities.MainActivity;
import com.jalsano.app.activities.RegisterPassword;
import com.jalsano.app.activities.RegisterPhone;
import com.jalsano.app.activities.RegisterVerify;
import com.jalsano.app.helpers.RouteHelper;
import com.jalsano.app.helpers.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: registration by phone (captcha, invite code, SMS activation) and its refusals. */
public class RegisterTest extends AppTestCase {

    /**
     * An 11-digit number starting with 1, the form RegisterPhone accepts, where a 7-digit one is
     * refused. It has no account until a test registers or seeds one.
     */
    private static final String PHONE = "13912345678";

    /**
     * Only types into the phone, password and repeated-password fields and taps nothing, so each
     * caller decides when to submit.
     */
    private static void fill(RegisterPassword screen, String phone, String password, String again) {
        type(screen, R.id.register_phone, phone);
        type(screen, R.id.password, password);
        type(screen, R.id.again_password, again);
    }

    /**
     * Reads the message of the latest AlertDialog, so it must come after the wait for a dialog, or
     * it reads an older dialog or none.
     */
    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** RegisterPassword as Login's go_register starts it, with the server asking for a captcha. */
    private RegisterPassword openFromLoginWithCaptcha() {
        // Set before Login is built so that RegisterPassword's first submit gets the
        // captcha-needed answer instead of creating the account.
        server.state().needCaptcha = true;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        tap(login.findViewById(R.id.go_register));
        // getNextStartedActivity takes the intent off Robolectric's queue, so it is read once and
        // handed to buildActivity, giving RegisterPassword the same extras Login put on it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterPassword.class.getName(), next.getComponent().getClassName());
        final RegisterPassword screen = Robolectric.buildActivity(RegisterPassword.class, next).setup().get();
        fill(screen, PHONE, "654321", "654321");
        // With needCaptcha on, this first tap is expected to show the captcha layout and load its
        // image, not to register, as the null-account check below confirms.
        tap(screen.findViewById(R.id.login_layout));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Volley's ImageLoader hands an image on 100 ms after it arrives
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The poll ends once the ImageView holds a drawable, that is, once the captcha
                // image has been set.
                return ((ImageView) screen.findViewById(R.id.captcha_image)).getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.captcha_layout).getVisibility());
        assertNull("no account before the captcha", server.state().accountByLogin(PHONE));
        return screen;
    }

    @Test
    public void registerWithCaptchaThenActivateBySms() {
        RegisterPassword screen = openFromLoginWithCaptcha();
        // The server's captcha text is typed in lower case and registration still succeeds, so the
        // captcha is accepted regardless of case.
        type(screen, R.id.captcha, server.captchaText().toLowerCase());
        tap(screen.findViewById(R.id.login_layout));
        Intent next = nextStarted(screen);
        assertEquals(RegisterVerify.class.getName(), next.getComponent().getClassName());
        // The phone travels in a Bundle under the "KEY_BUNDLE" extra, the same shape the later
        // tests build by hand to open RegisterVerify.
        assertEquals(PHONE, next.getBundleExtra("KEY_BUNDLE").getString("phone"));
        State.Account account = server.state().accountByLogin(PHONE);
        // No invite code was typed, yet the coupon is "APP2016": registration records that value
        // when register_recommend is left empty.
        assertEquals("APP2016", account.coupon);
        // The account exists from this point but stays inactive until the SMS code is entered.
        assertFalse(account.activated);

        final RegisterVerify verify = Robolectric.buildActivity(RegisterVerify.class, next).setup().get();
        final TextView resend = (TextView) verify.findViewById(R.id.repeat_text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // RegisterVerify asks for the first SMS code by itself on start, so the poll waits
                // for the server to have sent it.
                return server.lastSmsCode(PHONE) != null;
            }
        });
        assertEquals("输入手机号" + PHONE + "收到的短信验证码", ((TextView) verify.findViewById(R.id.hint_text)).getText().toString());
        // A 60-second countdown keeps resend disabled. Idling the main looper for 60 s runs all
        // its ticks, after which the label reads "重新发送".
        assertEquals("60秒后重新发送", resend.getText().toString());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", resend.getText().toString());

        // The first code is kept so that the poll can tell when a new code has arrived after the
        // resend tap. The tap also disables resend again, restarting the countdown.
        final String first = server.lastSmsCode(PHONE);
        tap(resend);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.equals(server.lastSmsCode(PHONE));
            }
        });
        assertFalse(resend.isEnabled());

        // The newest code is typed, the one sent after the resend.
        type(verify, R.id.register_verify, server.lastSmsCode(PHONE));
        tap(verify.findViewById(R.id.complete_layout));
        next = nextStarted(verify);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // account is the same State.Account object read before the SMS step, so the server has
        // changed it in place.
        assertTrue(account.activated);
        // logged in as the new user, the session kept on the device
        UserManager users = UserManager.getInstance(verify);
        assertEquals(account.id, users.getUser().getId());
        assertEquals(PHONE, users.getUser().getAccount().getPhone());
        assertEquals(Integer.valueOf(account.id), savedSession().userId);
        // and its push channel registered (J4)
        final String channel = "jalsano_android_" + account.id;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pushChannels().contains(channel) && channel.endsWith(String.valueOf(pushDevice().get("user_id")));
            }
        });
    }

    @Test
    public void wrongCaptchaIsRefused() {
        RegisterPassword screen = openFromLoginWithCaptcha();
        // A code the test expects not to match the server's captcha, so the refusal arrives as a
        // toast and no account is created.
        type(screen, R.id.captcha, "0000");
        tap(screen.findViewById(R.id.login_layout));
        waitFor(toastShown());
        assertEquals("请重新输入验证码（验证码输入错误）", ShadowToast.getTextOfLatestToast());
        assertNull(server.state().accountByLogin(PHONE));
        // After the refusal the submit button is enabled again, so the user can correct the code.
        assertTrue(screen.findViewById(R.id.login_layout).isEnabled());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        // Seeds an account for PHONE that is not yet activated, as registration leaves it.
        server.state().createAccount(PHONE, "654321", null);
        // as Login starts it for a phone not yet activated
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterVerify.class);
        Bundle bundle = new Bundle();
        bundle.putString("phone", PHONE);
        intent.putExtra("KEY_BUNDLE", bundle);
        RegisterVerify verify = Robolectric.buildActivity(RegisterVerify.class, intent).setup().get();
        // Five digits are refused on the screen itself: the toast is read at once, with no wait
        // for the server.
        type(verify, R.id.register_verify, "12345");
        tap(verify.findViewById(R.id.complete_layout));
        assertEquals("您输入的验证码有误", ShadowToast.getTextOfLatestToast());

        // Picks a six-digit code sure to differ from the real one: if the server sent 000000 it
        // types 111111, otherwise 000000.
        type(verify, R.id.register_verify, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        tap(verify.findViewById(R.id.complete_layout));
        waitFor(dialogShown());
        // A well-formed but wrong code is refused by the server, shown as a dialog rather than a
        // toast, and it neither activates the account nor logs the user in.
        assertEquals("验证码错误", dialogText());
        assertFalse(server.state().accountByLogin(PHONE).activated);
        assertFalse(UserManager.getInstance(verify).isLogin());
    }

    /** RegisterPhone, which nothing starts, as a host starts it: on to RegisterPassword with the phone. */
    @Test
    public void registerPhoneLeadsToRegistrationWithInviteCode() {
        RegisterPhone phone = Robolectric.buildActivity(RegisterPhone.class).setup().get();
        // Seven digits fail the phone check: a toast, and no activity started.
        type(phone, R.id.register_phone, "1391234");
        tap(phone.findViewById(R.id.login_layout));
        assertEquals("您输入的手机号格式有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone).getNextStartedActivity());

        type(phone, R.id.register_phone, PHONE);
        tap(phone.findViewById(R.id.login_layout));
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(RegisterPassword.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getBundleExtra("KEY_BUNDLE").getString("phone"));

        RegisterPassword screen = Robolectric.buildActivity(RegisterPassword.class, next).setup().get();
        fill(screen, PHONE, "654321", "654321");
        // The typed invite code replaces the default, and it is checked below as the account's
        // coupon.
        type(screen, R.id.register_recommend, "FRIEND7");
        tap(screen.findViewById(R.id.login_layout));
        nextStarted(screen);
        // The RegisterVerify start is also read as a start for a result, to check its request code
        // and extras.
        ShadowActivity.IntentForResult verify = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RegisterVerify.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals(RegisterPassword.REQUEST_CODE_FROM_REGISTER, verify.requestCode);
        assertEquals(PHONE, verify.intent.getBundleExtra("KEY_BUNDLE").getString("phone"));
        assertEquals("FRIEND7", server.state().accountByLogin(PHONE).coupon);
    }

    /**
     * The deep link channel=register, routed by RouteHelper for its host (the list page), opens
     * RegisterPassword; a registered phone is refused there.
     */
    @Test
    public void registerLinkOpensRegistrationWhichRefusesKnownPhone() {
        // The host page is built first so that changePage, given only a link string, has a page to
        // start RegisterPassword from.
        ListPageActivity host = Robolectric.buildActivity(ListPageActivity.class).setup().get();
        RouteHelper.changePage("channel=register");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RegisterPassword.class.getName(), next.getComponent().getClassName());

        RegisterPassword screen = Robolectric.buildActivity(RegisterPassword.class, next).setup().get();
        // An empty phone is refused on the screen with a toast, before any request is made.
        fill(screen, "", "654321", "654321");
        tap(screen.findViewById(R.id.login_layout));
        assertEquals("输入手机号", ShadowToast.getTextOfLatestToast());

        // The stub server already holds an account for 13800000000, so the refusal adds none and
        // the account count stays at that one seed.
        fill(screen, "13800000000", "654321", "654321");
        tap(screen.findViewById(R.id.login_layout));
        waitFor(dialogShown());
        assertEquals("该账号已注册，请点击马上登录", dialogText());
        assertEquals(1, server.state().accounts.size());
    }

    /** Lets the answer now on its way land, and takes the server down before the request it leads to. */

    private static void enabledAgain(final View button) {
        // Polls until the button is enabled again, which the network-error tests use to show that
        // a failed request does not leave the button disabled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
    }

    @Test
    public void networkErrorOnTheFirstSubmitLeavesTheButtonUsable() {
        RegisterPassword screen = Robolectric.buildActivity(RegisterPassword.class).setup().get();
        fill(screen, PHONE, "654321", "654321");
        // The server is stopped after the fields are filled and before the tap, so the very first
        // submit request fails.
        StubServer.stop();
        tap(screen.findViewById(R.id.login_layout));
        enabledAgain(screen.findViewById(R.id.login_layout));
    }

    @Test
    public void networkErrorFetchingTheCaptchaLeavesTheButtonUsable() {
        server.state().needCaptcha = true;
        RegisterPassword screen = Robolectric.buildActivity(RegisterPassword.class).setup().get();
        fill(screen, PHONE, "654321", "654321");
        // Only the captcha image request fails, while needCaptcha is on. The captcha layout must
        // still be shown afterwards.
        server.state().failing.add("GET /accounts/captcha_image.json");
        tap(screen.findViewById(R.id.login_layout));
        enabledAgain(screen.findViewById(R.id.login_layout));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.captcha_layout).getVisibility());
    }

    @Test
    public void networkErrorCheckingTheCaptchaLeavesTheButtonUsable() {
        RegisterPassword screen = openFromLoginWithCaptcha();
        // Stopped after the captcha has been shown, so it is the captcha check request that fails.
        StubServer.stop();
        type(screen, R.id.captcha, "abcd");
        tap(screen.findViewById(R.id.login_layout));
        enabledAgain(screen.findViewById(R.id.login_layout));
    }

    /**
     * Seeds an inactive account and opens RegisterVerify with the phone in KEY_BUNDLE, as Login
     * would for an unactivated phone, then calls settled() before handing the screen back.
     */
    private RegisterVerify openVerify() {
        server.state().createAccount(PHONE, "654321", null);
        Bundle bundle = new Bundle();
        bundle.putString("phone", PHONE);
        RegisterVerify verify = Robolectric.buildActivity(RegisterVerify.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterVerify.class).putExtra("KEY_BUNDLE", bundle)).setup().get();
        settled();
        return verify;
    }

    @Test
    public void resendWithoutNetworkSaysSoAndMayBeTappedAgain() {
        RegisterVerify verify = openVerify();
        // Runs the 60-second countdown out so that resend can be tapped, then stops the server so
        // the resend request fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        StubServer.stop();
        tap(verify.findViewById(R.id.repeat_text));
        accept("验证码发送失败，点击重新发送");
        assertTrue(verify.findViewById(R.id.complete_layout).isEnabled());
        assertEquals("重新发送", text(verify, R.id.repeat_text));
    }

    @Test
    public void userInfoLostAfterActivationLetsTheUserTryAgain() {
        RegisterVerify verify = openVerify();
        // The activation itself goes through with the real SMS code, but the user fetch that
        // follows it fails. The screen must stay open with its button usable.
        server.state().failing.add("GET /users/0.json");
        type(verify, R.id.register_verify, server.lastSmsCode(PHONE));
        tap(verify.findViewById(R.id.complete_layout));
        accept("验证失败请稍后再试");
        assertTrue(verify.findViewById(R.id.complete_layout).isEnabled());
        assertFalse(verify.isFinishing());
    }
}
