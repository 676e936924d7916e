/*
 * Starts the provider API and registers the VPN service through TestSupport. It then builds the
 * launcher activity through its full lifecycle, using Robolectric's native graphics so the decor
 * view is laid out and can be drawn. The window's visible text is printed by walking the view
 * tree, and the same view is drawn into a bitmap that is saved as a PNG under target.
 */
package fentara.me.vpnip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import fentara.me.vpnip.activitys.MyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import providerapi.ProviderApi;

/**
 * The start: `mvn -q test -Dtest=LaunchApp` starts the web API stand-in, does Android's part of
 * binding the VPN engine, launches the app's launcher activity, prints the texts its screen shows
 * and writes a screenshot to target/launch.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ProviderApi.start();
        TestSupport.registerVpnService();
        // setup runs create, start and resume, so the decor view has a measured size before it is
        // read and drawn below.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws when width
        // or height is zero, so this needs the fully set-up activity.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        // mkdirs creates target when it is absent; its result is not checked because it also
        // returns false when the directory already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE is skipped along with all its
     * children, so text inside GONE or INVISIBLE containers never prints, and a TextView with
     * empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Screen shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
