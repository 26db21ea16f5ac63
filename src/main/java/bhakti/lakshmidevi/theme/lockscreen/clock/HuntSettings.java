/*
 * Shows the wallpaper's settings screen and points its preferences at the "cube2settings" file, so
 * the values picked here land where the wallpaper engine reads them.
 */
package bhakti.lakshmidevi.theme.lockscreen.clock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, opened from the wallpaper picker. It stores into
 * "cube2settings", the preferences that HuntWallpaper reads.
 */
public class HuntSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name must be set before the preferences are inflated below; otherwise they bind to
		// the app's default preferences file.
		getPreferenceManager().setSharedPreferencesName("cube2settings");
		addPreferencesFromResource(R.xml.settings);
	}
}
