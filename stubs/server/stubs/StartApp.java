package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.MainLooper;
import com.telraren.eitvplay.userinterface.activities.MainActivity;
import com.telraren.powernet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app here: runs the launcher activity under Robolectric (the host) against the stub
 * server, writes a screenshot of the first screen to target/screenshot.png and prints the titles
 * it shows. Run with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer stub = new StubServer();
        MainActivity activity = launch(stub);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        for (String text : texts(screen)) {
            System.out.println(text);
        }
        stub.stop();
    }

    /**
     * Points the app's server and card token services settings at the stub server, starts the
     * launcher and runs it until the home shows.
     */
    public static MainActivity launch(StubServer stub) throws Exception {
        String address = stub.start();
        HttpRequester.setServer(HttpRequester.SERVER, address);
        HttpRequester.IUGU_ADDR = HttpRequester.STRIPE_ADDR = address + "v1/";
        HttpRequester.VINDI_ADDR = address + "api/v1/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainLooper.waitFor(() -> {
            RecyclerView grid = activity.findViewById(R.id.general_media_list_recyclerview);
            return grid != null && grid.getChildCount() > 0;
        });
        return activity;
    }

    /** The texts of the views shown, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
