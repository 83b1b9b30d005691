/*
 * Shows a small non-cancelable panel that tries an automatic login and, on success, briefly shows
 * the logged-in account before sliding off screen. show reads the shared style, init inflates the
 * base, logged-in and loading layouts and registers a LoginCallback on the controller, and display
 * shows the dialog and only then starts autoLogin. The callbacks swap the page inside the body
 * container. An error, the switch button or the bind button dismisses this panel and opens the
 * full LoginDialog on the same controller. A deferred action is held until the panel has slid
 * away.
 */
package app.sdk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class FloatLoginDialog {

    /**
     * Set by show before init runs; applyBackgrounds and bindButtons read it, so instances must be
     * created through show.
     */
    private static UiStyle style;
    /**
     * Set to null once control passes to LoginDialog; delayed and posted work checks it so that a
     * replaced panel does nothing more.
     */
    private Dialog dialog;
    private LoginController controller;
    
    private ViewGroup bodyContainer;

    private View baseView;
    private View loggedInView;
    private View loadingView;
    private TextView bindButton;

    /**
     * Action passed through deferAction and run after the slide-out animation dismisses the
     * dialog; it stays pending if the panel is replaced first.
     */
    private Runnable afterDismiss;

    @SuppressLint("NewApi")
	static void show(Activity activity, LoginController controller) {
        style = UiStyle.getInstance(activity.getApplicationContext());
        FloatLoginDialog view = new FloatLoginDialog();
        view.init(activity, controller);
        view.display();
    }

    private void init(Activity activity, LoginController controller) {
        bindController(controller);
        
        LayoutInflater inflater = activity.getLayoutInflater();

        baseView = ViewUtils.inflateLayout(inflater, "quatetia_view_float_base");
        loggedInView = ViewUtils.inflateLayout(inflater, "quatetia_view_float_logined");
        loadingView = ViewUtils.inflateLayout(inflater, "quatetia_view_loading");

        bodyContainer = ViewUtils.findViewByName(baseView, "body");

        applyBackgrounds();
        bindButtons();
        reserved();

        // The dialog ignores outside touches and the back key, so it closes only by sliding out or
        // by handing over to LoginDialog.
        dialog = new Dialog(activity, ResourceIds.styleId(activity, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(baseView);
        dialog.setCancelable(false);
    }

    private void display() {
        // Showing must come before autoLogin because onLoginSuccess and showError return early
        // unless the dialog is showing.
        if (dialog != null) {
            dialog.show();
        }
        if (controller != null) {
            controller.autoLogin();
        }
    }

    private void bindController(LoginController controller) {
        this.controller = controller;
        this.controller.setCallback(new LoginCallback() {

            @Override
            public void onLoginSuccess(final String email, final String accountId) {
                // Results that arrive after the panel was dismissed or handed over are dropped.
                if (dialog == null || !dialog.isShowing())
                    return;
                // Posting through the loading view moves the page change onto the UI thread,
                // whichever thread the controller calls from.
                loadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        switchView(loggedInView);
                        // With no email the login is known only by its account id. In that case
                        // the bind button is shown and the account id is displayed instead.
                        if (bindButton != null) {
                            bindButton.setVisibility(TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE);
                        }
                        setAccountText(TextUtils.isEmpty(email) ? accountId : email);
                    }
                });
            }

            @Override
            public void showError(String msg) {
                if (dialog == null || !dialog.isShowing())
                    return;
                loadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Opens the full dialog on its login page; its init registers its own
                        // callback on the same controller.
                        LoginDialog.showLogin((Activity) loadingView.getContext(), controller, false);
                        // Clearing dialog makes the pending slide-out and any later callbacks of
                        // this panel return early.
                        dialog = null;
                    }
                });
            }

            @Override
            public void showLoading() {
                // Not posted, unlike the success path; switchView itself posts the swap through
                // MainThread.
                switchView(loadingView);
            }

            // Left empty: the loading page stays until a success or an error replaces it.
            @Override
            public void hideLoading() {
            }

            @Override
            public void deferAction(Runnable action) {
                // Only the latest action is kept; slideOutAndDismiss runs it once the panel has
                // gone.
                afterDismiss = action;
            }

            @Override
            public void onEmailBound() {
                
            }

        });
    }

    private void setAccountText(String account) {
        TextView tv = ViewUtils.findViewByName(loggedInView, "user_account_tv");
        if (tv != null) {
            tv.setText(account);
        }
    }

    private void applyBackgrounds() {
        View dialogBg = ViewUtils.findViewByName(baseView, "dialog_bg");
        // A one-element array makes createGradientRect use a solid fill with 20-pixel corners.
        int[] gradientColors = { style.getBackgroundColor() };
        dialogBg.setBackground(DrawableFactory.createGradientRect(gradientColors, 20));
    }

    private void bindButtons() {
        // Kept in a field because onLoginSuccess toggles its visibility.
        bindButton = ViewUtils.findViewByName(loggedInView, "bind_btn");
        TextView switchBtn = ViewUtils.findViewByName(loggedInView, "switch_btn");
        TextView accountText = ViewUtils.findViewByName(loggedInView, "user_account_tv");
        TextView welcomeText = ViewUtils.findViewByName(loggedInView, "user_tv");
        TextView welcomeBadge = ViewUtils.findViewByName(loggedInView, "welcome_tv");

        welcomeText.setTextColor(style.getTextSecondaryColor());
        welcomeBadge.setTextColor(style.getTextSecondaryColor());
        // The account text takes the first primary color, matching the start of the button
        // gradients.
        accountText.setTextColor(style.getPrimaryColors()[0]);
        switchBtn.setBackground(DrawableFactory.createGradientRect(style.getPrimaryColors(), 20));
        bindButton.setBackground(DrawableFactory.createGradientRect(style.getPrimaryColors(), 20));
        switchBtn.setTextColor(style.getTextPrimaryColor());
        bindButton.setTextColor(style.getTextPrimaryColor());

        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Switching accounts opens the full dialog on its login page.
                LoginDialog.showLogin((Activity) v.getContext(), controller, false);
                dialog = null;
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // true opens the full dialog in child mode, which starts on the register page and
                // closes on back.
                LoginDialog.showLogin((Activity) v.getContext(), controller, true);
                dialog = null;
            }
        });
    }

    private void switchView(final View target) {
        // The slide-out is scheduled before the swap is posted; the delayed check skips it if the
        // panel was dismissed or replaced during those three seconds.
        if (target == loggedInView) {
            // the logged-in banner slides away after three seconds
            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog == null || !dialog.isShowing())
                        return;
                    slideOutAndDismiss();
                }
            }, 3000L);
        }

        // Any exception from removing or adding the child is printed rather than thrown.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewUtils.removeAllChildren(bodyContainer);
                    ViewUtils.addChild(bodyContainer, target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void slideOutAndDismiss() {
        // Moves the whole panel up by 300 pixels over 600 ms before dismissing it.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(baseView, "translationY", -300F);
        slideOut.setDuration(600L);
        slideOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The null check skips both the dismissal and the deferred action if control
                // passed to LoginDialog during the animation.
                if (dialog != null) {
                    dialog.dismiss();
                    if (afterDismiss != null) {
                        afterDismiss.run();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        slideOut.start();
    }
    
    private void reserved() {}

}
