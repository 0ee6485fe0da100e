/*
 * Keeps the app's one signed-in account in memory and in the "account" preferences file, and tries
 * a sign-in with any saved credentials when the instance is first created. A username and password
 * sign-in and a third-party OAuth sign-in both end in the private login method; the OAuth path
 * passes the returned uid as both username and password. isLogin and isLogining stop a second
 * sign-in from starting while one is pending, and the countdown timer forces isLogining back to
 * false after sixty seconds even if no reply comes. Each change to isLogin posts
 * accountChangeNotification, which other managers such as ContactManager use to reload or drop
 * their data. The other methods forward registration, profile, coupon and exchange requests to
 * AccountService and report through OnManagerFinishJobListener.
 */
package com.evralin.beanManger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.evralin.R;
import com.evralin.bean.AccountBean;
import com.evralin.bean.RegisterInfoBean;
import com.evralin.global.Constant;
import com.evralin.util.AES;
import com.evralin.util.NotificationCenter;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mContext comes from ManagerCenter; when it is null every preference read here returns "" and
 * every write is skipped.
 */
public class AccountManager extends ManagerCenter {

    private static AccountManager manager;

    /**
     * True only after a successful sign-in reply, and false again after logout.
     */
    private boolean isLogin;
    private AccountBean account;
    private AccountService accountService;
    /**
     * Length of the MyCountDownTimer window in milliseconds: 60000 is 60 s, after which isLogining
     * is forced to false.
     */
    private static int dataValidPeriod = 60000;
    /**
     * The file name and keys for the saved credentials; clearAccount wipes this whole file.
     */
    private static final String sharedPreferencesName = "account";
    private static final String usernameKey = "usernameKey";
    private static final String passwordKey = "passwordKey";
    private static final String nicknameKey = "nicknameKey";
    /**
     * Holds the SSO handler that loginByThirdParty installs and that putSinaSsoResult later looks
     * up by request code.
     */
    private UMSocialService controller;

    /**
     * True from the start of a sign-in request until its reply, a cancel or error, or the end of
     * the timer.
     */
    private boolean isLogining;

    private AccountManager() {
        manager = this; // the stored account's sign-in below builds its request (apiKey) from shareManager() on another thread
        accountService = new AccountService();
        isLogin = false;
        isLogining = false;
        controller = UMServiceFactory.getUMSocialService("com.umeng.login");

        // Both flags were set false just above, so this test always passes; the saved credentials
        // are tried once, at creation.
        if (!isLogin && !isLogining) {
            String username = getUsernameIfExisted();
            String password = getPasswordIfExisted();
            String nickname = getNicknameIfExisted();

            // Signs in only when both a username and a password are stored. No listener is given,
            // so a success shows only through accountChangeNotification, and the saved nickname is
            // passed on so that storeAccount writes it back.
            if (!username.equals("") && !password.equals("")) {
                login(username, password, false, nickname, null);
            }
        }
    }

    /**
     * Package-private and lazy, so only classes in this package can reach the instance, and it is
     * created on first use.
     */
    static AccountManager shareManager() {
        if (manager == null)
            manager = new AccountManager();
        return manager;
    }

    public AccountBean getAccount() {
        return account;
    }

    /**
     * Reads the nickname that storeAccount saved, not a field of account, and returns the same
     * value as getNicknameIfExisted.
     */
    public String getNickname() {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            return sp.getString(nicknameKey, "");
        } else
            return "";
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Each true value starts a new 60 s MyCountDownTimer. A false value stops no timer that is
     * already running.
     */
    private void setIsLogining(boolean isLogining) {
        this.isLogining = isLogining;
        if (isLogining)
            new MyCountDownTimer().start();
    }

    /**
     * Posts on every call, even when the value does not change; ContactManager reloads or clears
     * its contacts when it receives this notification.
     */
    private void setLoginState(boolean hasLogin) {
        this.isLogin = hasLogin;
        NotificationCenter.defaultCenter().postNotification(accountChangeNotification);
    }

    /**
     * The account is nulled and the file cleared before the notification, so observers that check
     * isLogin find nothing stored.
     */
    public void logout() {
        account = null;
        clearAccount();
        setLoginState(false);
    }

    private void clearAccount() {
        if (mContext != null) {
            SharedPreferences.Editor ed = mContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit();
            ed.clear();
            ed.apply();
        }
    }

    /**
     * This is the common sign-in path. It does nothing, and calls no listener, while the user is
     * signed in or another attempt is pending. The push userid and channelId from the push
     * preference file are sent along with the credentials.
     */
    private void login(final String username, final String password, final boolean isThirdParty, final String nickname, final OnManagerFinishJobListener listener) {
        if (!isLogin && !isLogining) {
            String userid = "notAvail";
            String channelId = "notAvail";
            if (mContext != null) {
                SharedPreferences sp = mContext.getSharedPreferences(Constant.file.FILENAME_BDPUSH_PREFERENCE, Context.MODE_PRIVATE);
                userid = sp.getString(Constant.file.SP_BDPUSH_USERID, "notAvail");
                channelId = sp.getString(Constant.file.SP_BDPUSH_CHSNNELID, "notAvail");
            }
            // "notAvail" is the default used above for a missing key or a missing context; it
            // becomes null so the service gets no id.
            if (userid.equals("notAvail")) userid = null;
            if (channelId.equals("notAvail")) channelId = null;

            // The flag is set before the request, so a second call made during the wait returns at
            // once.
            setIsLogining(true);
            accountService.loginEx(username, password, isThirdParty, userid, channelId, new BaseWebservice.OnReceiveWebserviceDataListener() {

                @Override
                public void onReceiveFromWebservice(WsResult<?> wsResult) {
                    // Cleared first, so that the listener and the observers of the notification
                    // below can start another sign-in.
                    setIsLogining(false);

                    if (wsResult.isSuccess()) {
                        account = (AccountBean) wsResult.getResult();
                        // The plain password that was passed in goes onto the bean, and
                        // storeAccount saves it through AES.encrypt.
                        account.setPassword(password);

                        // Stored before setLoginState, so observers woken by the notification
                        // already find the new username and nickname on disk.
                        storeAccount(password, nickname);
                        setLoginState(true);
                    }

                    // The listener hears both success and failure along with the service message;
                    // its third argument is always null here.
                    if (listener != null)
                        listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), null);
                }
            });
        }

    }

    /**
     * Public password sign-in; isThirdParty is false, and the username is also stored as the
     * nickname.
     */
    public void login(final String username, final String password, final OnManagerFinishJobListener listener) {
        login(username, password, false, username, listener);
    }

    //umeng认证
    public void loginByThirdParty(final Context context, SHARE_MEDIA platform, final OnManagerFinishJobListener listener) {
        // Starts the platform's OAuth flow unless the user is signed in or a sign-in is pending.
        // The listener must be non-null, because onError and onComplete call it without a check.
        if (!isLogin && !isLogining) {
            setIsLogining(true);
            // 设置新浪SSO handler
            controller.getConfig().setSsoHandler(new SinaSsoHandler());
            controller.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {

                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                    setIsLogining(false);
                    listener.onManagerFinishJob(false, e.getLocalizedMessage(), null);
                }

                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {
                    // Cleared directly, without the setter, so that the login call below passes
                    // its own !isLogining check and sends the request.
                    isLogining = false;
                    if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                        login(value.getString("uid"), value.getString("uid"), true, getNickname(value), listener);
                    } else {
                        // A result with no uid counts as a failed authorization and is reported
                        // with the fail_to_auth string.
                        listener.onManagerFinishJob(false, context.getString(R.string.fail_to_auth), null);
                    }
                }

                // Falls back to the uid when the platform returned no userName; the uid was
                // already checked to be non-empty.
                private String getNickname(Bundle value) {
                    String nickname = value.getString("userName");
                    if (TextUtils.isEmpty(nickname))
                        nickname = value.getString("uid");
                    return nickname;
                }

                @Override
                public void onCancel(SHARE_MEDIA arg0) {
                    // Clears the flag and, unlike onError, checks the listener for null.
                    isLogining = false;
                    if (listener != null)
                        listener.onManagerFinishJob(false, context.getString(R.string.cancel_auth), null);
                }

                @Override
                public void onStart(SHARE_MEDIA arg0) {
                }
            });

        }
    }

    /**
     * Passes an activity result to the SSO handler registered for its request code, so the OAuth
     * flow can finish; a code with no handler is ignored.
     */
    public void putSinaSsoResult(int requestCode, int resultCode, Intent data) {
        UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * On success the server's returned bean replaces account. Nothing is written to preferences
     * and no notification is posted; the listener must be non-null.
     */
    public void updateAccount(final AccountBean newAccount, final OnManagerFinishJobListener listener) {
        accountService.updateUserInfo(newAccount, new BaseWebservice.OnReceiveWebserviceDataListener() {

            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    account = (AccountBean) wsResult.getResult();
                }
                listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), null);
            }
        });
    }

    /**
     * Writes the username, the AES-encrypted password and the nickname in one commit. If
     * encryption throws, the password key keeps its old value, and a null nickname leaves the old
     * nickname in place. With no account, all three keys become "", which the constructor reads as
     * nothing saved.
     */
    private void storeAccount(String password, String nickname) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            if (account == null) {
                ed.putString(usernameKey, "");
                ed.putString(passwordKey, "");
                ed.putString(nicknameKey, "");
            } else {
                ed.putString(usernameKey, account.getUsername());
                try {
                    String encryptPassword = AES.encrypt(password);  // jiami
                    ed.putString(passwordKey, encryptPassword);
                } catch (Exception e) {
                }

                if (nickname != null)
                    ed.putString(nicknameKey, nickname);
            }
            ed.commit();
        }
    }

    public String getUsernameIfExisted() {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            return sp.getString(usernameKey, "");
        } else
            return "";
    }

    public String getNicknameIfExisted() {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            return sp.getString(nicknameKey, "");
        } else
            return "";
    }


    /**
     * Returns the stored password after AES.decrypt. If decryption throws, the stored string is
     * returned unchanged.
     */
    public String getPasswordIfExisted() {
        String password;
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            password = sp.getString(passwordKey, "");
            try {
                password =AES.decrypt(password);  // jiemi
            } catch (Exception e) {
            }
        } else
            password = "";
        return password;
    }

    /**
     * The checks run in this order, and the first one that fails is reported at once without
     * calling the service. These messages need a non-null mContext and a non-null listener.
     */
    public void register(final RegisterInfoBean registerInfoBean, final OnManagerFinishJobListener listener) {
        if (!isPhoneValid(registerInfoBean.getPhone())) {
            listener.onManagerFinishJob(false, mContext.getString(R.string.error_invalid_phone), null);
            return;
        }

        if (TextUtils.isEmpty(registerInfoBean.getVerifyCode())) {
            listener.onManagerFinishJob(false, mContext.getString(R.string.error_empty_verify_code), null);
            return;
        }
        if (TextUtils.isEmpty(registerInfoBean.getUsername())) {
            listener.onManagerFinishJob(false, mContext.getString(R.string.error_empty_register_code), null);
            return;
        }
        if (TextUtils.isEmpty(registerInfoBean.getPassword())) {
            listener.onManagerFinishJob(false, mContext.getString(R.string.error_empty_psw), null);
            return;
        }

        accountService.registerEx(registerInfoBean, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), null);
            }
        });
    }

    //注册校验用户名是否存在
    public interface OnCheckSameUsernameListerner {
        void checkUsernameResult(boolean exist);
    }

    /**
     * Only a successful reply reaches the listener, which receives the negation of the service's
     * boolean; when the request fails, the listener is never called.
     */
    public void isUsernameExist(String usename, final OnCheckSameUsernameListerner listener) {

        accountService.isUsernameExist(usename, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    boolean res = (Boolean) wsResult.getResult();

                    listener.checkUsernameResult(!res);
                }
            }
        });
    }

    /**
     * Failures are dropped here: the listener is called only on success, with the result object as
     * its data.
     */
    public void getCoupons(String username, final OnManagerFinishJobListener listener) {
        accountService.getMyCoupons(username, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    if (listener != null)
                        listener.onManagerFinishJob(true, wsResult.getMsg(), wsResult.getResult());
                }
            }
        });
    }

    public void getCreditExchangeActivities(final OnManagerFinishJobListener listener) {
        accountService.getCreditExchange(new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    if (listener != null)
                        listener.onManagerFinishJob(true, wsResult.getMsg(), wsResult.getResult());
                }
            }
        });
    }

    /**
     * Does nothing, and calls no listener, while no account is signed in.
     */
    public void getMyExchanges(final OnManagerFinishJobListener listener) {
        if (account != null) {
            accountService.getMyExchange(account.getUsername(), new BaseWebservice.OnReceiveWebserviceDataListener() {
                @Override
                public void onReceiveFromWebservice(WsResult<?> wsResult) {
                    if (wsResult.isSuccess()) {
                        if (listener != null)
                            listener.onManagerFinishJob(true, wsResult.getMsg(), wsResult.getResult());
                    }
                }
            });
        }
    }

    /**
     * Unlike the coupon and exchange methods above, this one passes failures to the listener too.
     */
    public void getAvailCoupons(float orderPrice, final OnManagerFinishJobListener listener) {
        if (account != null) {
            accountService.getAvailCoupons(account.getUsername(), orderPrice, new BaseWebservice.OnReceiveWebserviceDataListener() {
                @Override
                public void onReceiveFromWebservice(WsResult<?> wsResult) {
                    if (listener != null) {
                        listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
                    }
                }
            });
        }
    }

    /**
     * The phone number is checked locally first; an invalid one fails through the listener without
     * a request being sent.
     */
    public void getVerifyCode(Context context, String phone, final OnManagerFinishJobListener listener) {
        if (!isPhoneValid(phone)) {
            listener.onManagerFinishJob(false, context.getString(R.string.error_invalid_phone), null);
            return;
        }

        accountService.getVerifyCode(phone, new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
            }
        });
    }

    // check if the phone is valid.
    public static boolean isPhoneValid(String phone) {
        // Rejects empty input and one fixed number before the format check.
        if (TextUtils.isEmpty(phone) || TextUtils.equals(phone, "13800138000"))
            return false;
        // check the format
        Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}$");
        // The pattern needs exactly 11 digits, with a first digit of 1 and a second of 3 to 8. For
        // example, 13912345678 passes, 12912345678 fails on the second digit, and a 10-digit
        // number fails on length.
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches() ? true : false;
    }


    /**
     * Runs for dataValidPeriod with an 8 s tick that does nothing. onFinish clears isLogining even
     * if the request never replied, and leaves isLogin untouched.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer() {
            super(dataValidPeriod, 8000);
        }

        @Override
        public void onFinish() {
            isLogining = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

}
