/*
 * Resolves the launcher activity by querying the package manager with a MAIN/LAUNCHER intent
 * limited to this package. It builds that activity through Robolectric's full setup and walks its
 * content view, printing each text. First it starts an UpdateServer offering 9.9.9 with a 64 KiB
 * file and stores its URL in the package-named preferences. Afterwards it reports the first
 * service the app started.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import update.UpdateServer;

/**
 * Starts the app as Android does (the launcher intent of the manifest) with the update-server
 * stand-in beside it, and prints what the main screen shows. Not a test: it asserts nothing.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("speechcloud-new", ".apk");
        java.nio.file.Files.write(apk.toPath(), new byte[64 * 1024]);
        UpdateServer server = new UpdateServer("9.9.9", "语音云 9.9.9", "新版本说明", apk);
        int port = server.start(0);
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("update_server_url", "http://localhost:" + port).commit();
        System.out.println("update server stand-in: http://localhost:" + port);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first match and throws when no launcher activity is declared for this
        // package.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        // The class name comes from the manifest; asSubclass throws ClassCastException if it is
        // not an Activity.
        Activity main = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("== " + main.getTitle() + " (" + info.activityInfo.name + ")");
        print((ViewGroup) main.findViewById(android.R.id.content), "");
        // Takes the first queued service start, or null when the app started none.
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("started service: " + (service == null ? "none" : service.getAction()));
        server.stop();
    }

    private static void print(View view, String indent) {
        // Checked before ViewGroup because a ListView is one; rows come from the adapter, so every
        // item prints, not only the rows laid out.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(indent + "[" + i + "]");
                print(row, indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent);
        } else if (view instanceof TextView) {
            // Buttons and other TextView subclasses print here too; other leaf views print
            // nothing.
            System.out.println(indent + ((TextView) view).getText());
        }
    }
}
