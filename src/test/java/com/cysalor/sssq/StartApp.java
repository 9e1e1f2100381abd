package com.cysalor.sssq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cysalor.sssq.fragments.launch.FragmentSplash;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric (README: run with -Dtest=StartApp): starts the game server stand-in, launches
 * ActivityMain, lets the splash run, prints the screen it lands on with its texts and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        launch();
        // The screen must differ from the splash and have its view built before its texts are
        // read.
        idleUntil("the splash to end", () -> top() != null && !(top() instanceof FragmentSplash) && top().getView() != null);

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + top().getClass().getSimpleName());
        for (String text : texts)
            System.out.println("  " + text);

        // No 1-pixel floor here as in drawFrames: the window must already be laid out, or
        // createBitmap throws.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, resolved against the working directory. The target directory must
        // already exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
