package stubserver;

/**
 * Backend stand-in: registration and account changes (accounts/...): captcha, create with an invite
 * code, SMS activation code, activation (which logs the session in) and password change.
 */
public class AccountApi implements Router.Handler {

    public void register(Router router) {
        router.on(this, "GET /accounts/captcha_image.json", "POST /accounts/validate_captcha.json",
                "POST /accounts/resend_activation_code.json", "POST /accounts.json",
                "GET /accounts/{id}.json", "PUT /accounts/{id}/activate.json", "PUT /accounts/{id}.json");
    }

    @Override
    public Object handle(Req r) {
        State state = r.state;
        switch (r.route) {
            case "GET /accounts/captcha_image.json":
                state.newCaptcha(r.session);
                return J.map("url", StubServer.BASE + "/accounts/captcha/" + System.nanoTime() + ".png");
            case "POST /accounts/validate_captcha.json":
                return J.map("is_valid", captchaOk(r));
            case "POST /accounts/resend_activation_code.json":
                return resend(r);
            case "POST /accounts.json":
                return create(r);
            case "GET /accounts/{id}.json": {
                // need_captcha, or the account of account[login] / account[phone]
                String login = r.str("account", "login") != null ? r.str("account", "login") : r.str("account", "phone");
                State.Account a = login == null ? null : state.accountByLogin(login);
                return J.map("need_captcha", state.needCaptcha, "account", a == null ? null : SessionApi.account(a));
            }
            case "PUT /accounts/{id}/activate.json":
                return activate(r);
            default:
                return changePassword(r);
        }
    }

    private static boolean captchaOk(Req r) {
        String c = r.str("captcha");
        return r.session.captcha != null && c != null && r.session.captcha.equalsIgnoreCase(c.trim());
    }

    private Object create(Req r) {
        String phone = r.str("account", "phone");
        String password = r.str("account", "password");
        if (r.state.needCaptcha && !captchaOk(r)) {
            return error("验证码错误");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return error("手机号码格式不正确");
        }
        if (password == null || password.length() < 6) {
            return error("密码至少6位");
        }
        if (!password.equals(r.str("account", "password_confirmation"))) {
            return error("两次输入的密码不一致");
        }
        if (r.state.accountByLogin(phone) != null) {
            return error("该手机号已注册");
        }
        r.session.captcha = null;
        State.Account a = r.state.createAccount(phone, password, r.str("coupon", "code"));
        a.name = phone;
        return J.map("account", SessionApi.account(a));
    }

    private Object resend(Req r) {
        String phone = r.str("account", "phone");
        State.Account a = phone == null ? null : r.state.accountByLogin(phone);
        if (a == null || !phone.equals(a.phone)) {
            return error("该手机号未注册");
        }
        if (a.activated) {
            return error("该手机号已激活");
        }
        r.state.sendSms(phone);
        return J.map("account", SessionApi.account(a));
    }

    /** The path id may be stale (-1 after registering): the phone names the account. */
    private Object activate(Req r) {
        String phone = r.str("account", "phone");
        State.Account a = phone == null ? null : r.state.accountByLogin(phone);
        String code = phone == null ? null : r.state.smsCodes.get(phone);
        if (a == null || code == null || !code.equals(r.str("account", "activation_code"))) {
            return error("验证码错误");
        }
        a.activated = true;
        r.session.userId = a.id;
        return J.map("account", SessionApi.account(a));
    }

    private Object changePassword(Req r) {
        State.Account a = r.requireUser();
        String password = r.str("account", "password");
        if (!a.password.equals(r.str("account", "old_password"))) {
            return error("当前密码输入不正确");
        }
        if (password == null || password.length() < 6) {
            return error("密码至少6位");
        }
        a.password = password;
        return J.map("account", SessionApi.account(a));
    }

    private static Object error(String message) {
        return J.map("error", message);
    }
}
