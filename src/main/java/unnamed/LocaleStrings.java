/*
 * Looks up user-facing text for errors, statuses and tips from per-language string tables, chosen
 * by the static locale, and compares locale names. Each getter picks a table and returns the entry
 * at the given code, or a fallback when the code is out of range.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Locale;

/**
 * @hide
 */
public class LocaleStrings {
    /**
     * Only Locale.US and Locale.TRADITIONAL_CHINESE select other tables; any other value falls
     * back to the Simplified Chinese ones.
     */
    private static Locale locale = Locale.CHINA;

    public static String defaultSkinName = "iflytek_skin_gray_default";

    private static boolean enabled = false;

    public static String getError(int code) {
        String[] errors = SimplifiedChineseStrings.errorMessages;
        if (locale.equals(Locale.US))
            errors = EnglishStrings.errorMessages;
        else if (locale.equals(Locale.TRADITIONAL_CHINESE))
            errors = TraditionalChineseStrings.errorMessages;

        // Code 0 is rejected because index 0 is empty; with the Simplified Chinese table (26
        // entries) codes 1 to 25 are valid, and code 26 returns getErrorLabel(1), the generic
        // unknown-error label.
        if (code > 0 && code < errors.length)
            return errors[code];
        else
            return getErrorLabel(1);
    }

    public static String getErrorLabel(int code) {
        String[] errorLabels = SimplifiedChineseStrings.errorLabels;

        if (locale.equals(Locale.US))
            errorLabels = EnglishStrings.errorTitles;
        else if (locale.equals(Locale.TRADITIONAL_CHINESE))
            errorLabels = TraditionalChineseStrings.errorTitles;
        // Unlike getError, an out-of-range code yields an empty string rather than a fallback.
        if (code < 0 || code >= errorLabels.length)
            return "";
        return errorLabels[code];
    }

    public static String getStatus(int code) {
        String[] statusMessages = SimplifiedChineseStrings.statusMessages;
        if (locale.equals(Locale.US))
            statusMessages = EnglishStrings.statusMessages;
        else if (locale.equals(Locale.TRADITIONAL_CHINESE))
            statusMessages = TraditionalChineseStrings.statusMessages;
        if (code < 0 || code >= statusMessages.length)
            return "";
        return statusMessages[code];
    }

    public static String getTip(int code) {
        String[] tips = SimplifiedChineseStrings.tips;

        // The English and Traditional Chinese tips live in arrays named buttonLabels, indexed by
        // the same codes.
        if (locale.equals(Locale.US))
            tips = EnglishStrings.buttonLabels;
        else if (locale.equals(Locale.TRADITIONAL_CHINESE))
            tips = TraditionalChineseStrings.buttonLabels;
        if (code < 0 || code >= tips.length)
            return "";
        return tips[code];
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static boolean isChineseLocale(String localeName) {
        return TextUtils.isEmpty(localeName) ||
                Locale.CHINA.toString().equalsIgnoreCase(localeName) ||
                Locale.CHINESE.toString().equalsIgnoreCase(localeName);
    }

    public static boolean matchesLocale(String locale) {
        String localeName = locale == null ? "" : locale.trim();

        // The input is trimmed and compared case-insensitively, so " ZH_cn " matches zh_CN.
        if (LocaleStrings.locale.toString().equalsIgnoreCase(localeName))
            return true;

        // Otherwise any two Chinese names count as a match: "zh" against zh_CN gives true, and
        // null or blank input counts as Chinese.
        return isChineseLocale(localeName) && isChineseLocale(LocaleStrings.locale.toString());
    }

    public static String getLocaleName() {
        return locale.toString();
    }
}
