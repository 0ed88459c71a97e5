package yc.ahdxc.appydmm;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;

import app.audio.SoundManager;
import app.purchase.PurchaseManager;
import app.purchase.ShopManager;
import game.data.Drawer;
import game.data.GameFlags;
import game.data.GameSession;
import game.data.GameState;
import game.data.MenuScreen;
import mm.purchasesdk.Purchase;

/**
 * Plays the game as a player would: JLZGAPP started under Robolectric, taps at 640x384 points,
 * frames of 50 ms, and the screen drawn into a 640x384 bitmap.
 */
public final class Play {
    public final JLZGAPP app;
    public final GameState screen;

    public Play() {
        freshProcess();
        app = Robolectric.buildActivity(JLZGAPP.class).setup().get();
        screen = GameState.view;
        frame();
    }

    /** The statics a new process starts with: the tests of one run share a class loader. */
    private static void freshProcess() {
        ShopManager.purchasedFlags = new boolean[5];
        ShopManager.exchanged = new boolean[8];
        ShopManager.rewardClaimed = new boolean[8];
        ShopManager.fullVersionBought = false;
        ShopManager.purchasePoints = 0;
        PurchaseManager.orderState = 0;
        Purchase.answerPaidInTests(false);
        GameFlags.autoPickup = false;
        GameSession.running = false;
        SoundManager.enabled = true;
        GameState.state = 0;
        GameState.showTip = false;
        GameState.tipText = "";
        MenuScreen.mode = -1;
        MenuScreen.messageShown = false;
        MenuScreen.goldShortage = false;
        MenuScreen.essenceShortage = false;
        MenuScreen.dialogOpen = false;
        MenuScreen.upgradePending = false;
        MenuScreen.helpOpen = false;
        MenuScreen.goldPurchasePrompt = false;
    }

    /** Starts the app and taps the title's start button. */
    public static Play started() {
        Play play = new Play();
        play.tap(320, 265);
        return play;
    }

    public void tap(int x, int y) {
        float sx = screen.getWidth() / 640f;
        float sy = screen.getHeight() / 384f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * sx, y * sy, 0));
        frame();
    }

    /** The middle of a frame's element, the frame drawn at panel's element at (panel -1: none). */
    public void tapAt(int frame, int elem, int panel, int at) {
        short[] o = panel < 0 ? new short[2] : Drawer.getRect(panel, at);
        short[] r = Drawer.getRect(frame, elem);
        tap(o[0] + r[0] + r[2] / 2, o[1] + r[1] + r[3] / 2);
    }

    /** One frame: the timer's 50 ms pass, then the screen is drawn. */
    public Bitmap frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return draw();
    }

    public Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(640, 384, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(640f / screen.getWidth(), 384f / screen.getHeight());
        screen.draw(canvas);
        return bitmap;
    }
}
