/*
 * Application object shared by the screens. getThemeStyle maps the theme name stored in the app's
 * preferences to a style resource. getInterstitialAd creates one ad object on first use and
 * returns that same object afterwards. The booleans are plain in-memory fields, such as the
 * premium flag that aSettings sets on each stored change. Nothing here writes them to storage, so
 * each new process starts with them false.
 */
package bnn.note;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: holds the theme chosen in settings, the interstitial ad and the one-shot flags
 * that screens set for each other.
 */
public class Main extends Application {
    /**
     * Parallel to THEME_STYLES: the name at index i selects the style at index i, so both arrays
     * must keep the same order and length. aSettings stores these exact strings under "theme".
     */
    static final String[] THEMES = {"Yellow", "Green", "Pink", "Blue", "Grey"};
    private static final int[] THEME_STYLES = {R.style.ThemeYellow, R.style.ThemeGreen, R.style.ThemePink, R.style.ThemeBlue, R.style.ThemeGrey};

    private InterstitialAd interstitialAd;
    private boolean adsEnabled;
    private boolean premium;
    private boolean syncEnabled;
    private boolean reviewPrompted;
    private boolean backupEnabled;
    private boolean darkMode;
    private boolean ignored;

    /** The style of the theme stored under "theme" by aSettings; yellow when none is stored. */
    public int getThemeStyle() {
        String theme = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString("theme", THEMES[0]);
        for (int i = 0; i < THEMES.length; i++) {
            // The match is exact and case-sensitive. For example "Pink" is found at index 2 and
            // yields ThemePink, while an unknown or differently cased name falls through to the
            // yellow style below.
            if (THEMES[i].equals(theme)) {
                return THEME_STYLES[i];
            }
        }
        return THEME_STYLES[0];
    }

    public InterstitialAd getInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
        }
        return interstitialAd;
    }

    public boolean isAdsEnabled() { return adsEnabled; }
    public void setAdsEnabled(boolean adsEnabled) { this.adsEnabled = adsEnabled; }

    public boolean isPremium() { return premium; }
    public void setPremium(boolean premium) { this.premium = premium; }

    public boolean isSyncEnabled() { return syncEnabled; }
    public void setSyncEnabled(boolean syncEnabled) { this.syncEnabled = syncEnabled; }

    public boolean isReviewPrompted() { return reviewPrompted; }
    public void setReviewPrompted(boolean reviewPrompted) { this.reviewPrompted = reviewPrompted; }

    public boolean isBackupEnabled() { return backupEnabled; }
    public void setBackupEnabled(boolean backupEnabled) { this.backupEnabled = backupEnabled; }

    public boolean isDarkMode() { return darkMode; }
    public void setDarkMode(boolean darkMode) { this.darkMode = darkMode; }

    public void ignore(boolean ignored) { this.ignored = ignored; }
}
