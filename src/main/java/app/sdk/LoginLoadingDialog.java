/*
 * Shows a loading dialog that cannot be cancelled while an automatic login runs, and closes it
 * when LoginActions reports the outcome. show sets the shared UiStyle, builds the views (a base
 * frame with the loading view added to its "body" container), creates the dialog, shows it, then
 * calls autoLogin. A LoginStateCallback registered on loginActions does the rest. On success it
 * dismisses the dialog and runs the stored success task. On failure it dismisses the dialog and
 * opens the login dialog.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoginLoadingDialog {
    private LoginActions loginActions;
    /**
     * Static and shared by every instance, so each show call replaces the style that later
     * instances read.
     */
    private static UiStyle style;
    private Dialog loadingDialog;

    private View loadingView;
    private View baseView;

    private ViewGroup bodyContainer;
    /**
     * Set through the callback's setSuccessTask; when it is null, nothing runs after the dialog is
     * dismissed on success.
     */
    private Runnable successTask;

    public static void show(Activity hostActivity, LoginActions loginActions) {
        LoginLoadingDialog loadingDialog = new LoginLoadingDialog();
        // Must run before setupDialog, because applyRoundedBackground uses style.
        style = UiStyle.getInstance(hostActivity.getApplicationContext());
        loadingDialog.setupDialog(hostActivity, loginActions);
        loadingDialog.showDialog();
    }

    private void setupDialog(Activity hostActivity, LoginActions loginActions) {
        // The callback is registered before showDialog calls autoLogin, so results of that login
        // reach this dialog.
        bindLoginCallback(loginActions);
        LayoutInflater inflater = hostActivity.getLayoutInflater();
        baseView = ViewUtils.inflateLayout(inflater, "quatetia_view_float_base");
        loadingView = ViewUtils.inflateLayout(inflater, "quatetia_view_account_login_loading");
        bodyContainer = (ViewGroup) ViewUtils.findViewByName(baseView, "body");
        applyRoundedBackground();
        prepareLayout();
        bodyContainer.addView(loadingView);
        loadingDialog = new Dialog(hostActivity, ResourceIds.styleId(hostActivity, "quatetia_dialog_custom_style"));
        // With both outside-touch and back-key cancelling turned off, only the success and failure
        // callbacks close the dialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(baseView);
        loadingDialog.setCancelable(false);
    }

    private void showDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // autoLogin starts only after the dialog is shown, because both result handlers skip their
        // work when the dialog is not showing.
        if (loginActions != null) {
            loginActions.autoLogin();
        }
    }

    private void bindLoginCallback(LoginActions loginActions) {
        // loginActions is used right away, so it must not be null here, despite the later
        // null check in showDialog.
        this.loginActions = loginActions;
        this.loginActions.setStateCallback(new LoginStateCallback() {
            @Override
            public void onLoginSuccess(String email, String accountId) {
                Logger.log("onLoginSuccess 1");
                // If the dialog is missing or already hidden, it is not dismissed and the success
                // task does not run.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    Logger.log("onLoginSuccess 2");
                    // The work is posted to the main thread with a delay of 1, so dismiss and the
                    // task run there rather than on the caller's thread.
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("onLoginSuccess 3");
                            // Runs the task handed in through setSuccessTask once the dialog
                            // closes, so the login is saved and reported.
                            loadingDialog.dismiss();
                            if (successTask != null) successTask.run();
                            Logger.log("onLoginSuccess 4");
                        }
                    }, 1);
                }
            }

            @Override
            public void onLoginFailed(String error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    // Posting through the loading view runs the dismiss and the switch to the
                    // login dialog on the UI thread.
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) loadingDialog.dismiss();
                            loginActions.showLoginDialog();
                            // Clearing the reference makes the null checks in both handlers skip
                            // any later success or failure callback for this instance.
                            loadingDialog = null;
                        }
                    });
                }
            }

            @Override
            public void setSuccessTask(Runnable successTask) {
                LoginLoadingDialog.this.successTask = successTask;
            }

            // The remaining callbacks do nothing for this dialog.
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestEnd() {

            }

            @Override
            public void onBindFailed(String message) {

            }

            @Override
            public void onBound(String email, String accountId) {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onMessage(String msg) {

            }
        });

    }

    private void applyRoundedBackground() {
        View dialogBg = ViewUtils.findViewByName(baseView, "dialog_bg");
        // The color array has one element, so the gradient is a single solid background color.
        Drawable gradientBg = DrawableFactory.createGradientRect(new int[]{style.getBackgroundColor()}, 30);
        dialogBg.setBackground(gradientBg);
    }

    /**
     * Empty; setupDialog calls it after the background is applied and before the loading view is
     * added.
     */
    private void prepareLayout() {
    }


}
