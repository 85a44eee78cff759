/*
 * Login dialog holding four pages in one layout: account login, phone login or registration,
 * account registration, and password recovery. showPage switches the visible page and the title,
 * and a back button returns to the account page. Every button goes to onClick, which reads trimmed
 * input and calls AccountService; success dismisses the dialog or moves to the next step, and
 * failure shows a toast. Two countdown timers guard the code buttons and are cancelled when the
 * dialog is dismissed. Recovery runs in order: query the phone, send a code, verify it, log in by
 * code, then set a new password.
 */
package com.bradalix.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.AccountPwdInfo;
import com.bradalix.sdk.bean.PhoneInfo;
import com.bradalix.sdk.bean.UserInfo;
import com.bradalix.sdk.contract.AccountService;
import com.bradalix.sdk.contract.impl.AccountServiceImpl;
import com.bradalix.sdk.util.CodeCountDownTimer;
import com.bradalix.sdk.ui.adapter.AccountPwdAdapter;
import com.bradalix.sdk.util.MResource;
import com.bradalix.sdk.util.PreferenceUtil;
import com.bradalix.sdk.util.ToastUtil;

import java.util.List;

/**
 * <pre>
 * desc   : 登录页（账号登录、手机号登录/注册、账号注册、找回密码）
 * </pre>
 */
public class LoginPageDialog implements View.OnClickListener {
    /**
     * Tag for the success log line.
     */
    private static final String TAG = "LoginPageDialog";
    /** 验证码类型：手机号登录/注册 */
    private static final String CODE_TYPE_LOGIN = "login";
    /** 验证码类型：找回密码 */
    private static final String CODE_TYPE_FORGET = "forget";

    /**
     * The one login dialog; show leaves a showing one in place instead of replacing it.
     */
    private static LoginPageDialog current;

    private final Activity activity;
    private final Dialog dialog;
    private final AccountService accountService = new AccountServiceImpl();

    private TextView titleText;
    private View accountPage;
    private View phonePage;
    private View registerPage;
    private View forgetPage;
    private View backButton;

    private EditText accountEdit;
    private EditText passwordEdit;
    private ListView accountList;
    private List<AccountPwdInfo> accounts;

    private EditText phoneEdit;
    private EditText phoneCodeEdit;
    private TextView phoneCodeButton;
    private CheckBox agreeBox;
    private CodeCountDownTimer phoneTimer;

    private EditText registerAccountEdit;
    private EditText registerPasswordEdit;
    private EditText registerPasswordAgainEdit;
    private EditText registerPhoneEdit;

    private EditText forgetAccountEdit;
    private TextView forgetPhoneText;
    private EditText forgetCodeEdit;
    private TextView forgetCodeButton;
    private View forgetPasswordLayout;
    private EditText forgetPasswordEdit;
    private CodeCountDownTimer forgetTimer;

    public static void show() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Unlike the other windows, an already-showing login dialog is kept, so repeated show
        // calls don't wipe typed input or running timers.
        if (current != null && current.dialog.isShowing()) {
            return;
        }
        current = new LoginPageDialog(activity);
        current.dialog.show();
    }

    private LoginPageDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, MResource.getStyleId(activity, "ltsdk_page_dialog_style"));
        // Not cancelable, so back presses and outside taps don't close it; within this class only
        // a successful login or registration calls dismiss.
        dialog.setCancelable(false);
        View view = View.inflate(activity, MResource.getLayoutId(activity, "ltsdk_dialog_login"), null);
        dialog.setContentView(view);
        bindViews(view);
        // Both timers are created in bindViews before this listener is set, so they are non-null
        // here; cancelling them stops ticks from touching the buttons after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                phoneTimer.cancel();
                forgetTimer.cancel();
            }
        });
    }

    private void bindViews(View view) {
        titleText = find(view, "ltsdk_login_title");
        accountPage = find(view, "ltsdk_login_account_page");
        phonePage = find(view, "ltsdk_login_phone_page");
        registerPage = find(view, "ltsdk_login_register_page");
        forgetPage = find(view, "ltsdk_login_forget_page");
        backButton = find(view, "ltsdk_login_back");

        accountEdit = find(view, "ltsdk_login_account");
        passwordEdit = find(view, "ltsdk_login_password");
        accountList = find(view, "ltsdk_login_account_list");

        phoneEdit = find(view, "ltsdk_phone_number");
        phoneCodeEdit = find(view, "ltsdk_phone_code");
        phoneCodeButton = find(view, "ltsdk_phone_code_btn");
        agreeBox = find(view, "ltsdk_phone_agree");
        // Each timer is tied to the button it counts down on; sendCode checks it and starts it.
        phoneTimer = new CodeCountDownTimer(phoneCodeButton);

        registerAccountEdit = find(view, "ltsdk_register_account");
        registerPasswordEdit = find(view, "ltsdk_register_password");
        registerPasswordAgainEdit = find(view, "ltsdk_register_password_again");
        registerPhoneEdit = find(view, "ltsdk_register_phone");

        forgetAccountEdit = find(view, "ltsdk_forget_account");
        forgetPhoneText = find(view, "ltsdk_forget_phone");
        forgetCodeEdit = find(view, "ltsdk_forget_code");
        forgetCodeButton = find(view, "ltsdk_forget_code_btn");
        forgetPasswordLayout = find(view, "ltsdk_forget_password_layout");
        forgetPasswordEdit = find(view, "ltsdk_forget_password");
        forgetTimer = new CodeCountDownTimer(forgetCodeButton);

        // Every listed id goes to onClick: the ltsdk_login_to_* and back ids switch pages, and the
        // rest submit a request.
        String[] clickIds = {"ltsdk_login_back", "ltsdk_login_account_btn", "ltsdk_login_to_phone",
                "ltsdk_login_to_register", "ltsdk_login_to_forget", "ltsdk_phone_code_btn",
                "ltsdk_phone_login_btn", "ltsdk_register_btn", "ltsdk_forget_query_btn",
                "ltsdk_forget_code_btn", "ltsdk_forget_verify_btn", "ltsdk_forget_password_btn"};
        for (String name : clickIds) {
            find(view, name).setOnClickListener(this);
        }

        // Saved account and password pairs fill the quick-pick list; choosing one fills both login
        // fields.
        accounts = PreferenceUtil.getInstance().getAccountPwdInfoList();
        AccountPwdAdapter adapter = new AccountPwdAdapter(activity, accounts);
        adapter.setListener(new AccountPwdAdapter.AccountListener() {
            @Override
            public void onListRunningLow() {
                // Hides the picker when accounts holds at most one entry, e.g. a size of 1 hides
                // it and a size of 2 keeps it.
                if (accounts.size() <= 1) {
                    accountList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAccountCleaned(AccountPwdInfo info) {
                // The cleaned entry is persisted through PreferenceUtil so the change outlives
                // this dialog.
                PreferenceUtil.getInstance().updateAccountPwd(info);
            }

            @Override
            public void onAccountSelected(AccountPwdInfo info) {
                accountEdit.setText(info.getAccount());
                passwordEdit.setText(info.getPassword());
            }
        });
        accountList.setAdapter(adapter);
        // An empty saved list hides the picker from the start.
        accountList.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getId("ltsdk_login_back")) {
            showPage(accountPage, "账号登录");
        } else if (id == getId("ltsdk_login_to_phone")) {
            showPage(phonePage, "手机号登录");
        } else if (id == getId("ltsdk_login_to_register")) {
            showPage(registerPage, "注册账号");
        } else if (id == getId("ltsdk_login_to_forget")) {
            // Opening recovery always restarts at its first step, hiding the new-password field
            // until a code is verified again.
            forgetPasswordLayout.setVisibility(View.GONE);
            showPage(forgetPage, "找回密码");
        } else if (id == getId("ltsdk_login_account_btn")) {
            accountService.loginByAccount(text(accountEdit), text(passwordEdit), loginCallback);
        } else if (id == getId("ltsdk_phone_code_btn")) {
            sendCode(text(phoneEdit), CODE_TYPE_LOGIN, phoneTimer);
        } else if (id == getId("ltsdk_phone_login_btn")) {
            // Phone login and phone registration share one call; the agreement checkbox state is
            // passed along rather than checked here.
            accountService.registerByPhone(text(phoneEdit), text(phoneCodeEdit), agreeBox.isChecked(), loginCallback);
        } else if (id == getId("ltsdk_register_btn")) {
            register();
        } else if (id == getId("ltsdk_forget_query_btn")) {
            // Looks up the phone bound to the account and shows it; the send-code and verify steps
            // read this text view, so this query must succeed first.
            accountService.getPhoneInfo(text(forgetAccountEdit), new AccountService.PhoneInfoCallback() {
                @Override
                public void onPhoneInfo(PhoneInfo phoneInfo) {
                    forgetPhoneText.setText(phoneInfo.getPhone());
                }

                @Override
                public void onFailure(String msg) {
                    showMessage(msg);
                }
            });
        } else if (id == getId("ltsdk_forget_code_btn")) {
            // Sends to the phone shown by the query step, not to anything the user typed.
            sendCode(forgetPhoneText.getText().toString(), CODE_TYPE_FORGET, forgetTimer);
        } else if (id == getId("ltsdk_forget_verify_btn")) {
            verifyForgetCode();
        } else if (id == getId("ltsdk_forget_password_btn")) {
            // Captured before the call so the success path can prefill the login page with the
            // same password.
            final String password = text(forgetPasswordEdit);
            accountService.setPassword(password, new AccountService.UserCallback() {
                @Override
                public void onUser(UserInfo user) {
                    // The recovered account and new password are copied into the login fields and
                    // the account page is shown; the user still has to tap login.
                    showMessage("密码设置成功，请重新登录");
                    accountEdit.setText(text(forgetAccountEdit));
                    passwordEdit.setText(password);
                    showPage(accountPage, "账号登录");
                }

                @Override
                public void onError(int code, String msg) {
                    showMessage(msg);
                }
            });
        }
    }

    /** 登录成功关闭登录页，失败提示 */
    private final AccountService.UserCallback loginCallback = new AccountService.UserCallback() {
        // Shared by account login and phone login; dismissing here also cancels both timers
        // through the dismiss listener.
        @Override
        public void onUser(UserInfo user) {
            LOG.d(TAG, "登录成功");
            dialog.dismiss();
        }

        @Override
        public void onError(int code, String msg) {
            showMessage(msg);
        }
    };

    private void sendCode(String phone, String type, final CodeCountDownTimer timer) {
        // A running timer means a code went out recently, so the tap is ignored until it finishes
        // and repeated taps never send extra codes.
        if (!timer.isFinished()) {
            return;
        }
        accountService.sendPhoneCode(phone, type, new AccountService.PhoneInfoCallback() {
            @Override
            public void onPhoneInfo(PhoneInfo phoneInfo) {
                // The countdown starts only after the service reports the code as sent; a failure
                // leaves the button ready for another try.
                timer.start();
                showMessage("验证码已发送");
            }

            @Override
            public void onFailure(String msg) {
                showMessage(msg);
            }
        });
    }

    private void register() {
        // Both password entries and the phone are passed as entered, after trimming; no comparison
        // or format check is made here.
        accountService.registerAccount(text(registerAccountEdit), text(registerPasswordEdit), text(registerPasswordAgainEdit),
                text(registerPhoneEdit), new AccountService.UserCallback() {
                    @Override
                    public void onUser(UserInfo user) {
                        // Registration reports success to the login manager itself, with an empty
                        // second argument, before closing.
                        SDKManager.getInstance().getLoginManager().onLoginSuccess(user, "");
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showMessage(msg);
                    }
                });
    }

    /** 验证码校验通过后用手机号验证码登录，再设置新密码 */
    private void verifyForgetCode() {
        // Step one checks the code. Step two logs in with the phone and code returned in
        // PhoneInfo, and only that login's success shows the new-password field. setPassword later
        // gets no account or code, so it relies on this login.
        accountService.verifyPhoneCode(forgetPhoneText.getText().toString(), text(forgetCodeEdit),
                new AccountService.PhoneInfoCallback() {
                    @Override
                    public void onPhoneInfo(PhoneInfo phoneInfo) {
                        accountService.loginByPhoneCode(phoneInfo.getPhone(), phoneInfo.getCode(),
                                new AccountService.UserCallback() {
                                    @Override
                                    public void onUser(UserInfo user) {
                                        forgetPasswordLayout.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        showMessage(msg);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String msg) {
                        showMessage(msg);
                    }
                });
    }

    /**
     * Exactly one of the four pages is visible; back is hidden on the account page because that
     * page is where back leads.
     */
    private void showPage(View page, String title) {
        accountPage.setVisibility(page == accountPage ? View.VISIBLE : View.GONE);
        phonePage.setVisibility(page == phonePage ? View.VISIBLE : View.GONE);
        registerPage.setVisibility(page == registerPage ? View.VISIBLE : View.GONE);
        forgetPage.setVisibility(page == forgetPage ? View.VISIBLE : View.GONE);
        backButton.setVisibility(page == accountPage ? View.GONE : View.VISIBLE);
        titleText.setText(title);
    }

    private void showMessage(String msg) {
        ToastUtil.show(activity, msg);
    }

    private int getId(String name) {
        return MResource.getId(activity, name);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(View view, String name) {
        return (T) view.findViewById(getId(name));
    }

    /**
     * Trims surrounding whitespace, so " user " and "user" submit the same value.
     */
    private static String text(TextView view) {
        return view.getText().toString().trim();
    }
}
