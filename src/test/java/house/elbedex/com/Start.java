package house.elbedex.com;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import elbedex.lib.Screens;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The start: the portal stand-in on loopback, then the app's main screen on Robolectric, its texts
// printed in order and its picture written to target/home.png.   mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {
    @Test
    public void start() throws Exception {
        Screens.startPortal();
        MainActivity home = Screens.open(MainActivity.class, new Intent());
        Screens.waitFor(() -> true);
        View screen = home.getWindow().getDecorView();
        System.out.println("Portal stand-in: " + elbedex.lib.ClickActivity.sHost);
        for (String text : Screens.texts(screen))
            System.out.println(text);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/home.png");
    }
}
