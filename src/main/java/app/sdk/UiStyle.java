/*
 * Parses the ui_style.json asset into the colors the login dialogs use; getInstance caches the
 * first result in a static field.
 */
package app.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UiStyle {

	private static UiStyle instance;

	private int[] primaryColors;
	private int backgroundColor;
	private int textPrimaryColor;
	private int textSecondaryColor;
	private String logo;

	public int[] getPrimaryColors() {
		return primaryColors;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTextPrimaryColor() {
		return textPrimaryColor;
	}

	public int getTextSecondaryColor() {
		return textSecondaryColor;
	}

	public UiStyle(String json) {
		try {
			Logger.log("Style config json " + json);

			JSONObject jsonObject = new JSONObject(json);
			// colorPrimary is a JSON array, which optString returns as its JSON text, such as
			// ["#FF0000","#00FF00"].
			String colorArrayStr = jsonObject.optString("colorPrimary", "");

			if (TextUtils.isEmpty(colorArrayStr) || colorArrayStr.length() < 2) {
				Logger.log("Style config json colorPrimariesArray is null");
				// Returning here leaves primaryColors null and the other colors 0.
				return;
			}

			// strip the surrounding brackets of the array text
			String content = colorArrayStr.substring(1, colorArrayStr.length() - 1);
			// Traced: ["#FF0000","#00FF00"] becomes "#FF0000","#00FF00", which splits at the
			// comma; each part is trimmed and stripped of quotes before Color.parseColor.
			String[] colorArray = content.split(",");

			if (colorArray.length < 1) {
				return;
			}

			primaryColors = new int[colorArray.length];
			for (int i = 0; i < colorArray.length; i++) {
				Logger.log("Style config json colorPrimariesArray is " + colorArray[i]);
				primaryColors[i] = Color.parseColor(StringUtils.removeSubstring(colorArray[i].trim(), "\""));
			}

			// An absent color key leaves that color 0 (transparent), as an absent colorPrimary does.
			backgroundColor = Color.parseColor(jsonObject.optString("backgroundColor", "#00000000"));
			textPrimaryColor = Color.parseColor(jsonObject.optString("textColorPrimary", "#00000000"));
			textSecondaryColor = Color.parseColor(jsonObject.optString("textColorSecondary", "#00000000"));
			logo = jsonObject.optString("logo");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static UiStyle getInstance(Context context) {
		// The context is used only on the first call; later calls return the cached instance.
		if (instance == null) {
			instance = new UiStyle(AssetReader.read(context, "ui_style.json"));
		}
		return instance;
	}

}
