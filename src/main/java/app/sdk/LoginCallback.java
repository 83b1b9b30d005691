/*
 * Events a LoginController reports back to the dialog that registered it.
 */
package app.sdk;

public interface LoginCallback {

	void onLoginSuccess(String email, String accountId);

	void onEmailBound();

	void showError(String error);

	void showLoading();

	void hideLoading();

	void deferAction(Runnable action);
	
}
