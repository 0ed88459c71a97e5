/*
 * Runs the Start test through JUnitCore so taps can come from the command line: main joins its
 * arguments into the start.taps property, which run() reads back, and exits 0 only when the test
 * passed.
 */
package yc.ahdxc.appydmm;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.data.GameState;
import game.data.MenuScreen;

/**
 * Starts the game under Robolectric, taps the 640x384 points given as "x,y" arguments (a
 * number n alone waits n frames), prints the game's state and writes the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.taps", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Play play = new Play();
        // An empty property trims and splits into one empty step, which the isEmpty check skips;
        // "320,265 5" taps (320, 265) then runs 5 frames, and a bad number fails with
        // NumberFormatException.
        for (String step : System.getProperty("start.taps", "").trim().split("\\s+")) {
            if (step.contains(",")) {
                String[] xy = step.split(",");
                play.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            } else if (!step.isEmpty()) {
                for (int i = Integer.parseInt(step); i > 0; i--) {
                    play.frame();
                }
            }
        }
        // One more frame is drawn for the report; FileOutputStream fails if the target folder does
        // not exist.
        Bitmap screen = play.frame();
        System.out.println("state " + GameState.state + ", menu mode " + MenuScreen.mode + ", gold " + GameState.gold
                + ", crystals " + GameState.crystals + ", last message " + GameState.tipText);
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }
}
