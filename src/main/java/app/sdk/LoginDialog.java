/*
 * Shows the full login dialog, whose body holds one page at a time: login, forgotten password or
 * register. A loading overlay and a row of third-party login buttons sit around that body. show
 * chooses between this dialog and the floating one and stores the style; init inflates and tags
 * the pages, wires each one, registers a LoginCallback on the controller and picks the first page.
 * Page buttons validate input and call the controller, and the callback reports back through
 * toasts, the loading overlay or dismissal on success. The key listener reads the current page's
 * tag to handle the back key and to click that page's main button on Enter.
 */
package app.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class LoginDialog {

	/**
	 * Static and set only by show; showLogin relies on an earlier show call having set it.
	 */
	private static UiStyle style;
	private Dialog dialog;
	private LoginController controller;

	private ViewGroup bodyContainer;

	private View baseView;
	private View loginView;
	private View pwdForgetView;
	private View registerView;
	private View loadingView;
	private View thirdPartyLogins;
	/**
	 * True when opened in child mode. Back from any page other than login then closes the dialog,
	 * and the register call passes it to the controller.
	 */
	private boolean registerMode;

	/**
	 * Maps each page tag to the button that Enter clicks on that page; the setup methods fill it.
	 */
	private final Map<Object, Button> buttonsByTag = new HashMap<Object, Button>();

	LoginDialog() {}

	/**
	 * Builds the same dialog as the non-floating path of show, without setting style, and adds a
	 * tracking step; FloatLoginDialog uses it to hand over.
	 */
	static void showLogin(Activity activity, LoginController controller, boolean childMode) {
		LoginDialog dialog = new LoginDialog();
		dialog.init(activity, controller, childMode);
		dialog.display();
		Tracker.getInstance().trackStep("step_show_normal_login");
	}

	private void init(Activity activity, LoginController controller, boolean childMode) {
		bindController(controller);

		LayoutInflater inflater = activity.getLayoutInflater();

		baseView = ViewUtils.inflateLayout(inflater, "quatetia_view_base");
		loginView = ViewUtils.inflateLayout(inflater, "quatetia_view_login");
		pwdForgetView = ViewUtils.inflateLayout(inflater, "quatetia_view_pwd_forget");
		registerView = ViewUtils.inflateLayout(inflater, "quatetia_view_register");

		// tags identify the page shown in the body for back and enter key handling
		loginView.setTag(123);
		pwdForgetView.setTag(124);
		registerView.setTag(125);

		bodyContainer = ViewUtils.findViewByName(baseView, "body");

		setupLoginView();
		setupPwdForgetView();
		setupRegisterView();
		initLoadingView();
		setupThirdParty();

		// In child mode the dialog opens on the register page.
		if (childMode) {
			registerMode = true;
			switchView(registerView);
		} else {
			switchView(loginView);
		}

		dialog = new Dialog(activity, ResourceIds.styleId(activity, "quatetia_dialog_custom_style"));
		dialog.setCanceledOnTouchOutside(false);
		// Every page is tagged, so the key listener below consumes back before this setting can
		// cancel the dialog.
		dialog.setCancelable(controller.isCancelable());
		dialog.setContentView(baseView);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on the login page (tag 123) is consumed with no action. On the other pages
				// it returns to login, or in register mode notifies the controller and closes the
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && bodyContainer.getChildAt(0) != null && bodyContainer.getChildAt(0).getTag() != null) {
					if ((Integer) bodyContainer.getChildAt(0).getTag() != 123) {
						if (registerMode) {
							controller.onDialogClosed();
							LoginDialog.this.dialog.dismiss();
						} else {
							switchView(loginView);
						}
					}
					return true;
				}
				// Enter acts only on key up, so one press clicks once; for example, on the
				// register page tag 125 maps to its confirm button. The key is consumed even when
				// no button is mapped.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && bodyContainer.getChildAt(0) != null) {
					Object tag = bodyContainer.getChildAt(0).getTag();
					Button button = buttonsByTag.get(tag);
					if (button != null)
						button.performClick();
					return true;
				}
				return false;
			}
		});

		// hardware acceleration for the dialog window
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	private void initLoadingView() {
		// The loading overlay lives in the base layout, not in the body, so it is shown and hidden
		// by visibility instead of being swapped in.
		loadingView = ViewUtils.findViewByName(baseView, "loading_vp");
	}

	public void display() {
		if (dialog != null) {
			dialog.show();
		}
	}

	private void bindController(LoginController controller) {
		this.controller = controller;
		this.controller.setCallback(new LoginCallback() {

			@Override
			public void onLoginSuccess(String email, String accountId) {
				// Each callback posts to baseView so that controller calls from any thread touch
				// views on the UI thread.
				baseView.post(new Runnable() {
					@Override
					public void run() {
						if (dialog == null || !dialog.isShowing()) {
							return;
						}
						// The controller is told the dialog is closing before it is dismissed; a
						// success after dismissal is ignored.
						controller.onDialogClosed();
						dialog.dismiss();
					}
				});
			}

			@Override
			public void showError(final String msg) {
				baseView.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(baseView.getContext(), msg, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void showLoading() {
				baseView.post(new Runnable() {
					@Override
					public void run() {
						if (loadingView != null) {
							loadingView.setVisibility(View.VISIBLE);
							ViewUtils.hideKeyboard(baseView);
						}
					}
				});
			}

			@Override
			public void hideLoading() {
				baseView.post(new Runnable() {
					@Override
					public void run() {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void deferAction(Runnable action) {
				// There is no banner to wait for here, so deferred actions run at once on the
				// calling thread.
				action.run();
			}

			@Override
			public void onEmailBound() {
				MainThread.post(new Runnable() {
					@Override
					public void run() {
						// The email is read back from the forgotten-password page, so that field
						// must still hold the address.
						EditText emailInput = ViewUtils.findViewByName(pwdForgetView, "account_edit");
						if (emailInput == null) {
							return;
						}
						String email = emailInput.getText().toString();
						// The current time stored under the email is the timestamp the reset
						// button checks to limit mails to one per hour.
						LocalStorage.put(email, System.currentTimeMillis());
						String template = emailInput.getContext().getString(ResourceIds.stringId(emailInput.getContext(), "quatetia_bind_email_success"));
						// The localized template receives the email as its only format argument,
						// and the field is then cleared.
						String message = String.format(template, email);
						Toast.makeText(emailInput.getContext(), message, Toast.LENGTH_LONG).show();
						emailInput.setText("");
					}
				});
			}

		});
	}

	private void setupThirdParty() {
		// The body gets rounded bottom corners and the logo strip rounded top corners, both 20
		// pixels, so together they form one card.
		bodyContainer.setBackground(DrawableFactory.createGradientCorners(new int[] { style.getBackgroundColor() }, ViewUtils.buildCornerRadii(0, 20)));

		View logoBg = ViewUtils.findViewByName(baseView, "logo_bg");
		logoBg.setBackground(DrawableFactory.createGradientCorners(style.getPrimaryColors(), ViewUtils.buildCornerRadii(20, 0)));

		thirdPartyLogins = ViewUtils.findViewByName(baseView, "third_party_logins");
		View facebookLoginBtn = ViewUtils.findViewByName(baseView, "facebook_btn");
		View googleLoginBtn = ViewUtils.findViewByName(baseView, "google_btn");
		View naverLoginBtn = ViewUtils.findViewByName(baseView, "naver_btn");
		View huaweiLoginBtn = ViewUtils.findViewByName(baseView, "huawei_btn");

		// Without a controller the buttons keep their layout visibility; otherwise each enabled
		// flag shows or removes its button.
		if (controller != null) {
			facebookLoginBtn.setVisibility(controller.isFacebookEnabled() ? View.VISIBLE : View.GONE);
			googleLoginBtn.setVisibility(controller.isGoogleEnabled() ? View.VISIBLE : View.GONE);
			naverLoginBtn.setVisibility(controller.isNaverEnabled() ? View.VISIBLE : View.GONE);
			huaweiLoginBtn.setVisibility(controller.isHuaweiEnabled() ? View.VISIBLE : View.GONE);
		}

		facebookLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.loginWithFacebook();
			}
		});

		googleLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.loginWithGoogle();
			}
		});

		naverLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.loginWithNaver();
			}
		});

		huaweiLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.loginWithHuawei();
			}
		});
	}

	private void setupLoginView() {
		final Button loginBtn = ViewUtils.findViewByName(loginView, "login_btn");
		Button registerBtn = ViewUtils.findViewByName(loginView, "register_btn");
		Button guestBtn = ViewUtils.findViewByName(loginView, "guest_btn");
		View forgetPwBtn = ViewUtils.findViewByName(loginView, "btnLoginViewForgetPw");
		final EditText accountEdit = ViewUtils.findViewByName(loginView, "account_edit");
		final EditText passwdEdit = ViewUtils.findViewByName(loginView, "passwd_edit");

		// Enter on the login page clicks the login button.
		buttonsByTag.put(loginView.getTag(), loginBtn);

		// Resets the typeface, which a password input type can switch to monospace, so the field
		// matches the others.
		passwdEdit.setTypeface(Typeface.DEFAULT);

		registerBtn.setBackground(DrawableFactory.createStrokedRect(style.getPrimaryColors()[0], 20));
		guestBtn.setBackground(DrawableFactory.createStrokedRect(style.getPrimaryColors()[0], 20));
		loginBtn.setBackground(DrawableFactory.createGradientRect(style.getPrimaryColors(), 20));

		registerBtn.setTextColor(style.getPrimaryColors()[0]);
		guestBtn.setTextColor(style.getPrimaryColors()[0]);
		loginBtn.setTextColor(style.getTextPrimaryColor());

		// Prefills the last account when the controller has a non-empty one.
		if (controller != null && !TextUtils.isEmpty(controller.getLastAccount())) {
			accountEdit.setText(controller.getLastAccount());
		}

		forgetPwBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchView(pwdForgetView);
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchView(registerView);
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed. Each check shows its own toast and stops at the first
				// failure, with email checked before password.
				String account = accountEdit.getText().toString().trim();
				String password = passwdEdit.getText().toString().trim();

				if (!ViewUtils.isValidEmail(v.getContext(), account))
					return;
				if (!ViewUtils.isValidPassword(v.getContext(), password))
					return;

				controller.login(account, password);
			}
		});

		guestBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.loginAsGuest();
			}
		});
	}

	private void switchView(View view) {
		int visibility = View.VISIBLE;
		// The third-party row shows only with the login page.
		if (view != loginView) {
			visibility = View.GONE;
		}
		thirdPartyLogins.setVisibility(visibility);
		// Removing before adding keeps exactly one page in the body, which the key listener reads
		// as child 0.
		ViewUtils.removeAllChildren(bodyContainer);
		ViewUtils.addChild(bodyContainer, view);
	}

	private void setupRegisterView() {
		Button backBtn = ViewUtils.findViewByName(registerView, "back_btn");
		Button confirmBtn = ViewUtils.findViewByName(registerView, "confirm_btn");
		final EditText accountEdit = ViewUtils.findViewByName(registerView, "account_edit");
		final EditText passwdEdit = ViewUtils.findViewByName(registerView, "passwd_edit");
		final EditText passwdConfirmEdit = ViewUtils.findViewByName(registerView, "passwd_edit2");

		passwdEdit.setTypeface(Typeface.DEFAULT);
		passwdConfirmEdit.setTypeface(Typeface.DEFAULT);

		buttonsByTag.put(registerView.getTag(), confirmBtn);

		backBtn.setBackground(DrawableFactory.createStrokedRect(style.getPrimaryColors()[0], 20));
		confirmBtn.setBackground(DrawableFactory.createGradientRect(style.getPrimaryColors(), 20));

		backBtn.setTextColor(style.getPrimaryColors()[0]);
		confirmBtn.setTextColor(style.getTextPrimaryColor());

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchView(loginView);
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdit.getText().toString().trim();
				String password = passwdEdit.getText().toString().trim();
				String passwordConfirm = passwdConfirmEdit.getText().toString().trim();

				if (!ViewUtils.isValidEmail(v.getContext(), account))
					return;
				if (!ViewUtils.isValidPassword(v.getContext(), password))
					return;
				// The confirmation also goes through the length check, so a short confirmation
				// reports a length error before the mismatch check runs.
				if (!ViewUtils.isValidPassword(v.getContext(), passwordConfirm))
					return;

				if (!password.equals(passwordConfirm)) {
					ViewUtils.showToastRes(v.getContext(), ResourceIds.stringId(v.getContext(), "quatetia_passwd_different_error"));
					return;
				}

				controller.register(registerMode, account, password);
			}
		});
	}

	private void setupPwdForgetView() {
		Button backButton = ViewUtils.findViewByName(pwdForgetView, "back_btn");
		Button resetButton = ViewUtils.findViewByName(pwdForgetView, "confirm_btn");
		TextView hintText = ViewUtils.findViewByName(pwdForgetView, "email_tips_tv");
		buttonsByTag.put(pwdForgetView.getTag(), resetButton);
		final EditText accountEdit = ViewUtils.findViewByName(pwdForgetView, "account_edit");

		backButton.setBackground(DrawableFactory.createStrokedRect(style.getPrimaryColors()[0], 20));
		resetButton.setBackground(DrawableFactory.createGradientRect(style.getPrimaryColors(), 20));
		hintText.setTextColor(style.getTextSecondaryColor());
		backButton.setTextColor(style.getPrimaryColors()[0]);
		resetButton.setTextColor(style.getTextPrimaryColor());

		// Unlike the login page, any non-null last account is copied in, even an empty one.
		if (controller.getLastAccount() != null) {
			accountEdit.setText(controller.getLastAccount());
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchView(loginView);
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = accountEdit.getText().toString().trim();

				if (!ViewUtils.isValidEmail(v.getContext(), email)) {
					return;
				}

				// a reset mail can be requested once an hour per address
				long lastSent = LocalStorage.getLong(email, 0L);
				// A stored 0 means no mail has been recorded. For example, a mail sent 30 minutes
				// ago gives 1800000 ms, which is under 3600000, so the tip is shown instead.
				if (lastSent > 0L && System.currentTimeMillis() - lastSent < 3600000L) {
					Toast.makeText(accountEdit.getContext(), ResourceIds.stringId(accountEdit.getContext(), "quatetia_forget_pw_tips"), Toast.LENGTH_SHORT).show();
					return;
				}

				controller.resetPassword(email);
			}
		});
	}

	/**
	 * Entry point: stores the style this class uses, including for later showLogin calls, then
	 * opens either the floating panel or this dialog; childMode is ignored when floating.
	 */
	public static void show(Activity activity, LoginController controller, boolean floating, boolean childMode) {
		style = UiStyle.getInstance(activity.getApplicationContext());
		if (floating) {
			FloatLoginDialog.show(activity, controller);
		} else {
			LoginDialog dialog = new LoginDialog();
			dialog.init(activity, controller, childMode);
			dialog.display();
		}
	}

}
