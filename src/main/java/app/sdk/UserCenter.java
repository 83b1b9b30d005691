package app.sdk;

import android.content.Intent;
import android.net.Uri;

import com.quatetia.sdk.SdkUser;

/**
 * Opens the user-center page that the settings name, or its detail page.
 */
public class UserCenter {

    /**
     * @param withUser adds the current user's account id and token to the address
     * @param detail   opens the detail page instead of the main page
     */
    public void open(boolean withUser, boolean detail) {
        Uri.Builder page = Uri.parse(LocalStorage.get("userCenterUrl")).buildUpon();
        if (detail) {
            page.appendPath("detail");
        }
        SdkUser user = Tracker.getInstance().getCurrentUser();
        if (withUser && user != null) {
            page.appendQueryParameter("accountId", user.getAccountId());
            page.appendQueryParameter("token", user.getToken());
        }
        AppContext.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
    }
}
