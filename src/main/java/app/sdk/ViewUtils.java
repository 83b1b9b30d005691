/*
 * Small helpers for the login dialogs. Views and layouts are found by resource name through
 * ResourceIds, and each input check shows a localized toast for its first failure and returns
 * false.
 */
package app.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.regex.Pattern;

public class ViewUtils {

    public static void removeAllChildren(ViewGroup parent) {
        parent.removeAllViews();
    }

    public static void addChild(ViewGroup parent, View child) {
        parent.addView(child);
    }

    public static View inflateLayout(LayoutInflater inflater, String layoutName) {
        int layoutId = ResourceIds.layoutId(inflater.getContext(), layoutName);
        // With a null root, the layout parameters of the inflated root are not applied until the
        // view is added to a parent.
        return inflater.inflate(layoutId, null);
    }

	public static <T extends View> T findViewByName(View parent, String idName) {
		int viewId = ResourceIds.viewId(parent.getContext(), idName);
		// The cast is unchecked, so the type the caller declares must match the actual view.
		return (T) parent.findViewById(viewId);
	}
	
	public static float[] buildCornerRadii(int top, int bottom) {
		float t = top;
		float b = bottom;
		// The order is top-left, top-right, bottom-right, bottom-left, each as an x,y pair; for
		// example, (0, 20) gives {0,0,0,0,20,20,20,20}, which means a square top and a rounded
		// bottom.
		return new float[]{ t, t, t, t, b, b, b, b };
	}
	
	public static void hideKeyboard(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastRes(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	public static boolean isValidPassword(Context context, String password) {
		if (TextUtils.isEmpty(password)) {
			showToastRes(context, ResourceIds.stringId(context, "quatetia_passwd_empty_error"));
			return false;
		}
		// The callers trim before this check; for example, "abc12" has 5 characters and is
		// rejected.
		if (password.length() < 6) {
			showToastRes(context, ResourceIds.stringId(context, "quatetia_common_passwd_length_err"));
			return false;
		}
		return true;
	}

	public static boolean isValidLeadCode(Context context, String leadCode) {
		if (TextUtils.isEmpty(leadCode)) {
			showToastRes(context, ResourceIds.stringId(context, "quatetia_leadcode_empty_error"));
			return false;
		}
		if (leadCode.length() < 6) {
			showToastRes(context, ResourceIds.stringId(context, "quatetia_common_leadcode_length_err"));
			return false;
		}
		if (!isAlphanumericMixed(context, leadCode)) {
			showToastRes(context, ResourceIds.stringId(context, "quatetia_leadcode_format_err"));
			return false;
		}
		return true;
	}
	
	/**
	 * Requires at least one digit, at least one letter and only ASCII letters or digits; for
	 * example, "abc123" passes, while "abcdef" and "abc-12" fail.
	 */
	public static boolean isAlphanumericMixed(Context context, String input) {
		boolean hasDigit = false;
		boolean hasLetter = false;
		for (int i = 0; i < input.length(); i++) {
			if (Character.isDigit(input.charAt(i)))
				hasDigit = true;
			if (Character.isLetter(input.charAt(i)))
				hasLetter = true;
		}
		if (hasDigit && hasLetter && input.matches("^[a-zA-Z0-9]+$")) {
			return true;
		}
		return false;
	}
	
	public static boolean isValidEmail(Context context, String email) {
		if (TextUtils.isEmpty(email)) {
			showToastRes(context, ResourceIds.stringId(context, "quatetia_email_empty_error"));
			return false;
		}
		if (!matchesEmail(email)) {
			showToastRes(context, ResourceIds.stringId(context, "quatetia_email_format_error"));
			return false;
		}
		return true;
	}
	
	public static boolean isValidAccountId(Context context, String accountId) {
		if (TextUtils.isEmpty(accountId)) {
			showToastRes(context, ResourceIds.stringId(context, "quatetia_accountid_empty_error"));
			return false;
		}
		return true;
	}
	
	public static boolean matchesEmail(String email) {
		boolean b = false;
		try {
			Pattern pattern = Pattern.compile(".*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			b = pattern.matcher(email).matches();
		} catch (Exception e) {
		}
		return b;
	}
	
}
