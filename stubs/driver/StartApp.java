// The host's part, which Android plays on a device: run by stubs/run under Robolectric. It boots the
// app from its manifest (App.onCreate runs), starts the launcher activity, follows each activity the
// app starts, creates the VPN engine's service and binds it to whoever binds it, and runs the main
// looper while the app's own threads work. Once the main screen has its data it writes what the
// screen shows to target/main-screen.txt and a picture of it to target/main-screen.png.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ath.easyvpn.R;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import lorredor.vpn.BaseActivity;
import lorredor.vpn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.onBind(new Intent(OpenVPNService.START_SERVICE)));

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            if (next != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
            if (shown instanceof MainActivity && !((MainActivity) shown).isLoadingData()
                    && BaseActivity.Companion.getDbHelper().countryCount() > 0 && !text(shown, R.id.tv_ip).isEmpty()) {
                break;
            }
        }
        try (PrintWriter out = new PrintWriter("target/main-screen.txt")) {
            out.println("screen:     " + shown.getClass().getSimpleName());
            out.println("bt_connect: " + text(shown, R.id.bt_connect));
            out.println("tv_ip_info: " + text(shown, R.id.tv_ip_info));
            out.println("tv_ip:      " + text(shown, R.id.tv_ip));
            out.println("countries:  " + BaseActivity.Companion.getDbHelper().countryCount());
        }
        View screen = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
