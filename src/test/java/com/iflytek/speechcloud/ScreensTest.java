/*
 * Robolectric tests that launch each screen of the app through its full lifecycle and check what
 * it shows and which intents it fires. Activities are built with setup() so views and adapters
 * exist before any assertion. List rows are clicked by position, and started activities or
 * services are read back from the shadow queue in the order they were started. Several tests first
 * write Settings.Secure values or register package-manager entries, because the screens read them
 * while being created. The settings test writes through a preference and reads the value back
 * through the content provider.
 */
package com.iflytek.speechcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.iatservice.SettingActivity;
import com.iflytek.speechcloud.activity.SpeechAbout;
import com.iflytek.speechcloud.activity.SpeechFunction;
import com.iflytek.speechcloud.activity.SpeechMain;
import com.iflytek.speechcloud.activity.SpeechUseSet;
import com.iflytek.speechcloud.activity.SpeechVersion;
import com.iflytek.speechcloud.providers.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Robolectric provides a fresh application for each test method, so settings and
     * started-intent queues do not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() drives create, start, resume and visible, so findViewById and list adapters are
     * ready as soon as this returns.
     */
    private static Activity launch(Class<? extends Activity> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Passes no row view and uses the position as the id too, so a listener that reads either
     * argument sees the same index.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    @Test
    public void mainMenuRowsOpenTheirScreens() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launching with the launcher intent gives the activity the same intent it would get from
        // the home screen.
        SpeechMain main = (SpeechMain) Robolectric.buildActivity(SpeechMain.class, launcher).setup().get();
        // The main screen is expected to start a service whose action is the package name during
        // setup; getNextStartedService removes that intent from the queue.
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedService().getAction());
        ListView list = (ListView) main.findViewById(R.id.listview_main);
        ListAdapter adapter = list.getAdapter();
        // Six rows; only the first and last are checked by title, and rows 1 to 4 are checked by
        // the screen they open.
        assertEquals(6, adapter.getCount());
        assertEquals(app.getString(R.string.main_experience), ((Map) adapter.getItem(0)).get("title").toString());
        assertEquals(app.getString(R.string.main_share), ((Map) adapter.getItem(5)).get("title").toString());
        Class[] screens = { SpeechFunction.class, SpeechUseSet.class, SpeechVersion.class, SpeechAbout.class };
        // Row r must open screens[r - 1], for example row 3 opens SpeechVersion. Each
        // getNextStartedActivity consumes one intent, so every click must be followed by exactly
        // one read.
        for (int row = 1; row <= 4; row++) {
            click(list, row);
            assertEquals(screens[row - 1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The share row wraps its send intent in a chooser, so the subject and text are read from
        // the inner intent in EXTRA_INTENT.
        click(list, 5);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.main_share), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void usageSettingsShowEachSettingAndOpenSystemSettings() {
        // Makes this app's recognition service the system default before launch, because the
        // screen reads the setting while it is created.
        Settings.Secure.putString(app.getContentResolver(), "voice_recognition_service",
                "com.iflytek.speechcloud/com.iflytek.iatservice.SpeechService");
        // Registers a system-flagged TTS engine from another package and makes it the default, so
        // the synthesis row is expected to report "no".
        ResolveInfo otherEngine = new ResolveInfo();
        otherEngine.serviceInfo = new ServiceInfo();
        otherEngine.serviceInfo.packageName = "com.other.tts";
        otherEngine.serviceInfo.name = "com.other.tts.Engine";
        otherEngine.serviceInfo.applicationInfo = new ApplicationInfo();
        otherEngine.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE"), otherEngine);
        Settings.Secure.putString(app.getContentResolver(), "tts_default_synth", "com.other.tts");
        SpeechUseSet screen = (SpeechUseSet) launch(SpeechUseSet.class);
        ListView list = (ListView) screen.findViewById(R.id.listview_use_set);
        // Row 0 is speech synthesis and row 1 is recognition, although they are asserted in the
        // opposite order.
        Map compose = (Map) list.getAdapter().getItem(0);
        Map recognition = (Map) list.getAdapter().getItem(1);
        assertEquals(app.getString(R.string.use_recognition_yes), recognition.get("item_check").toString());
        assertEquals(R.drawable.light, recognition.get("item_img"));
        assertEquals(app.getString(R.string.use_compose_no), compose.get("item_check").toString());
        assertEquals(R.drawable.dark, compose.get("item_img"));

        // Row 0 is expected to open the TTS settings action, and row 1 an activity inside the
        // system settings package.
        click(list, 0);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
        click(list, 1);
        assertEquals("com.android.settings", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());

        // Swaps both defaults and builds a second screen, since the values are read at creation;
        // every expectation above is inverted.
        Settings.Secure.putString(app.getContentResolver(), "voice_recognition_service", "other.pkg/.Service");
        Settings.Secure.putString(app.getContentResolver(), "tts_default_synth", app.getPackageName());
        SpeechUseSet other = (SpeechUseSet) launch(SpeechUseSet.class);
        ListAdapter rows = ((ListView) other.findViewById(R.id.listview_use_set)).getAdapter();
        assertEquals(app.getString(R.string.use_recognition_no), ((Map) rows.getItem(1)).get("item_check").toString());
        assertEquals(app.getString(R.string.use_compose_yes), ((Map) rows.getItem(0)).get("item_check").toString());
        assertEquals(R.drawable.light, ((Map) rows.getItem(0)).get("item_img"));
    }

    @Test
    public void versionScreenShowsVersionAndFunctionDialog() throws Exception {
        SpeechVersion screen = (SpeechVersion) launch(SpeechVersion.class);
        ListView list = (ListView) screen.findViewById(R.id.listview_version);
        // The version row's "info" value must match the versionName the package manager reports
        // for this app.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(versionName, ((Map) list.getAdapter().getItem(0)).get("info"));
        // Row 1 shows a dialog instead of starting an activity; getLatestDialog returns the most
        // recently shown one.
        click(list, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is expected to be a single TextView holding the function text.
        TextView text = (TextView) shadowOf(dialog).getView();
        assertEquals(app.getString(R.string.version_function_text), text.getText().toString());
    }

    @Test
    public void aboutTitleAndLinks() throws Exception {
        SpeechAbout about = (SpeechAbout) launch(SpeechAbout.class);
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Title format: app name, two spaces, the version prefix, then the version name.
        assertEquals(app.getString(R.string.app_name) + "  " + app.getString(R.string.version_info_pre) + versionName,
                ((TextView) about.findViewById(R.id.txt_product_name)).getText().toString());
        int[] links = { R.id.txt_website, R.id.txt_forum, R.id.txt_sina, R.id.txt_qq };
        // Each link needs a movement method so its URLSpan reacts to taps, and it must hold
        // exactly one URLSpan.
        for (int id : links) {
            TextView link = (TextView) about.findViewById(id);
            assertNotNull(link.getMovementMethod());
            assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        }
    }

    @Test
    public void functionScreenShowsIntroduction() {
        Activity screen = launch(SpeechFunction.class);
        // The screen's content view is expected to be a TextView, so it is the first child of the
        // content root.
        android.view.ViewGroup content = (android.view.ViewGroup) screen.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.function_text), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void recognitionSettingsReachTheProvider() {
        SettingActivity settings = (SettingActivity) launch(SettingActivity.class);
        CheckBoxPreference punctuation = (CheckBoxPreference) settings.findPreference("asr_ptt");
        // Unchecking the preference stores the value that the provider below is expected to
        // return.
        punctuation.setChecked(false);
        Robolectric.setupContentProvider(SettingsProvider.class, "com.iflytek.speechcloud.settings");
        // The last path segment names the setting; the result is one row whose first column holds
        // the stored value as a string.
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.iflytek.speechcloud.settings/asr_ptt"), null, null, null, null);
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("false", cursor.getString(0));
        // Copies the cursor into a CursorWindow, as a cross-process query would, to show the value
        // survives being filled into a window.
        CursorWindow copy = new CursorWindow("another process");
        DatabaseUtils.cursorFillWindow(cursor, 0, copy);
        assertEquals("false", copy.getString(0, 0));
        // A key that was never stored still yields one row, but its value is null.
        Cursor unset = app.getContentResolver().query(
                Uri.parse("content://com.iflytek.speechcloud.settings/none"), null, null, null, null);
        assertTrue(unset.moveToFirst());
        assertNull(unset.getString(0));
    }

    @Test
    public void sampleTextByLanguage() {
        Intent english = new Intent("android.speech.tts.engine.GET_SAMPLE_TEXT").putExtra("language", "eng");
        // Resolving the action proves a manifest filter routes GET_SAMPLE_TEXT to GetSampleText.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(english, 0);
        assertEquals(GetSampleText.class.getName(), handlers.get(0).activityInfo.name);
        GetSampleText activity = Robolectric.buildActivity(GetSampleText.class, english).setup().get();
        // The result code is expected to be 0, with the English sample text in the "sampleText"
        // extra.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals(app.getString(R.string.sample_text_en),
                shadowOf(activity).getResultIntent().getStringExtra("sampleText"));
        // This intent has no action, so only the language extra decides which sample text is
        // returned.
        GetSampleText chinese = Robolectric.buildActivity(GetSampleText.class,
                new Intent().putExtra("language", "zho")).setup().get();
        assertEquals(app.getString(R.string.sample_text_cn),
                shadowOf(chinese).getResultIntent().getStringExtra("sampleText"));
    }

    @Test
    public void aisoundFinishesAtOnce() {
        // Only onCreate is run; the activity is expected to call finish inside it.
        assertTrue(Robolectric.buildActivity(Aisound.class).create().get().isFinishing());
    }
}
