/*
 * Builds and shows the platform login dialogs from named layouts and wires their buttons to a
 * LoginActions. Each show method inflates a view, shows it in a dialog, hands the LoginActions a
 * new Events as its state callback, then binds every button to one click listener that branches on
 * the button's resource entry name. Buttons for providers that are not enabled are hidden. Request
 * progress, errors and successes come back through Events, which toggles a spinner, toasts
 * messages and either closes the dialog or refreshes the account view.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The platform login's dialogs. The login dialog offers the enabled providers, email and
 * password, and guest; the account dialog shows the account, its binds while it is unbound, and
 * the user center. Each follows the LoginStateCallback events of the requests it starts.
 */
public class LoginDialogs {

    public static void showLoginDialog(Activity activity, final LoginActions actions) {
        View view = ViewUtils.inflateLayout(activity.getLayoutInflater(), "quatetia_view_leadcode_login");
        // The login dialog's Events gets no LoginActions, which is how it knows to dismiss on
        // success instead of refreshing an account view.
        actions.setStateCallback(new Events(createDialog(activity, view, false), view, null));
        final EditText accountEdit = ViewUtils.findViewByName(view, "account_edit");
        final EditText passwdEdit = ViewUtils.findViewByName(view, "passwd_edit");
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves every button and tells them apart by resource entry name, so
                // a button renamed in the layout stops responding without any error.
                String name = v.getResources().getResourceEntryName(v.getId());
                if ("login_btn".equals(name)) {
                    String email = accountEdit.getText().toString().trim();
                    String password = passwdEdit.getText().toString().trim();
                    // Both fields are trimmed first, and the request is only sent when both checks
                    // return true; otherwise nothing is called.
                    if (ViewUtils.isValidEmail(v.getContext(), email) && ViewUtils.isValidPassword(v.getContext(), password)) {
                        actions.loginWithEmail(email, password);
                    }
                } else if ("guest_btn".equals(name)) {
                    actions.loginAsGuest();
                } else if ("google_btn".equals(name)) {
                    actions.loginWithGoogle();
                } else if ("facebook_btn".equals(name)) {
                    actions.loginWithFacebook();
                } else if ("twitter_btn".equals(name)) {
                    actions.loginWithTwitter();
                } else if ("line_btn".equals(name)) {
                    actions.loginWithLine();
                }
            }
        };
        bindButton(view, "login_btn", true, clicks);
        bindButton(view, "guest_btn", true, clicks);
        bindButton(view, "google_btn", actions.isGoogleEnabled(), clicks);
        bindButton(view, "facebook_btn", actions.isFacebookEnabled(), clicks);
        bindButton(view, "twitter_btn", actions.isTwitterEnabled(), clicks);
        bindButton(view, "line_btn", actions.isLineEnabled(), clicks);
    }

    public static void showAccountDialog(Activity activity, final LoginActions actions) {
        View view = ViewUtils.inflateLayout(activity.getLayoutInflater(), "quatetia_view_leadcode_account");
        // The same LoginActions is given to Events so that it can reread the account id and bind
        // state after each success or bind.
        Events events = new Events(createDialog(activity, view, true), view, actions);
        actions.setStateCallback(events);
        final EditText emailEdit = ViewUtils.findViewByName(view, "email_edit");
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = v.getResources().getResourceEntryName(v.getId());
                if ("bind_email_btn".equals(name)) {
                    String email = emailEdit.getText().toString().trim();
                    if (ViewUtils.isValidEmail(v.getContext(), email)) {
                        actions.bindEmail(email);
                    }
                } else if ("bind_google_btn".equals(name)) {
                    actions.bindGoogle();
                } else if ("bind_facebook_btn".equals(name)) {
                    actions.bindFacebook();
                } else if ("bind_twitter_btn".equals(name)) {
                    actions.bindTwitter();
                } else if ("bind_line_btn".equals(name)) {
                    actions.bindLine();
                } else if ("user_center_btn".equals(name)) {
                    actions.openUserCenter();
                } else if ("user_center_detail_btn".equals(name)) {
                    actions.openUserCenterDetail();
                }
            }
        };
        bindButton(view, "bind_email_btn", true, clicks);
        bindButton(view, "bind_google_btn", actions.isGoogleEnabled(), clicks);
        bindButton(view, "bind_facebook_btn", actions.isFacebookEnabled(), clicks);
        bindButton(view, "bind_twitter_btn", actions.isTwitterEnabled(), clicks);
        bindButton(view, "bind_line_btn", actions.isLineEnabled(), clicks);
        bindButton(view, "user_center_btn", true, clicks);
        bindButton(view, "user_center_detail_btn", true, clicks);
        // This fills the account text and bind area once at open; later updates come from the
        // success and bind events.
        events.showAccount();
    }

    /**
     * The dialog is already showing when this returns, so the callers wire up buttons on a visible
     * dialog. Only the account dialog can be dismissed with back; neither closes on an outside
     * touch.
     */
    private static Dialog createDialog(Activity activity, View view, boolean cancelable) {
        Dialog dialog = new Dialog(activity, ResourceIds.styleId(activity, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    private static void bindButton(View root, String idName, boolean shown, View.OnClickListener listener) {
        View button = ViewUtils.findViewByName(root, idName);
        // A hidden button still gets the listener, so showing it later needs only a visibility
        // change.
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
    }

    /**
     * The events of one dialog. A successful login runs the task handed in with setSuccessTask,
     * which saves and reports it; the login dialog then closes, the account dialog shows the
     * account again.
     */
    private static class Events implements LoginStateCallback {
        private final Dialog dialog;
        private final View view;
        private final LoginActions accountActions;
        /**
         * A success task is run once and then cleared, so a later success without a new
         * setSuccessTask runs nothing extra.
         */
        private Runnable task;

        Events(Dialog dialog, View view, LoginActions accountActions) {
            this.dialog = dialog;
            this.view = view;
            this.accountActions = accountActions;
        }

        void showAccount() {
            if (accountActions == null) {
                return;
            }
            TextView accountText = ViewUtils.findViewByName(view, "account_tv");
            accountText.setText(accountActions.getLastAccountId());
            View binds = ViewUtils.findViewByName(view, "binds_layout");
            // The bind buttons are shown only while the account is unbound, and they disappear
            // once isAccountBound returns true.
            binds.setVisibility(accountActions.isAccountBound() ? View.GONE : View.VISIBLE);
        }

        private void toast(String message) {
            Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoginSuccess(String email, String accountId) {
            if (task != null) {
                task.run();
                task = null;
            }
            if (accountActions == null) {
                dialog.dismiss();
            } else {
                showAccount();
            }
        }

        @Override
        public void onLoginFailed(String error) {
            toast(error);
        }

        @Override
        public void setSuccessTask(Runnable successTask) {
            task = successTask;
        }

        @Override
        public void onRequestStart() {
            ViewUtils.findViewByName(view, "loading_pb").setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestEnd() {
            ViewUtils.findViewByName(view, "loading_pb").setVisibility(View.GONE);
        }

        @Override
        public void onBindFailed(String message) {
            toast(message);
        }

        @Override
        public void onBound(String email, String accountId) {
            showAccount();
        }

        @Override
        public void onClose() {
            dialog.dismiss();
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }
    }
}
