/*
 * Walks one start from billing setup through the title and the offer's "later" to the map, then
 * opens the role page from the HUD and checks one pixel of it.
 */
package yc.ahdxc.appydmm;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import game.data.GameState;
import game.data.MenuScreen;
import game.data.ResourcePaths;
import mm.purchasesdk.Purchase;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsBillingThenTheTitleThenTheMapAndItsRolePage() {
        Play play = new Play();
        // Purchase reports INIT_OK only when app info was set before init.
        assertEquals("初始化：初始化结果：" + Purchase.getReason(Purchase.INIT_OK), ShadowToast.getTextOfLatestToast());
        assertEquals("/bin/ani/uiform.txt", ResourcePaths.uiFormPath);
        assertEquals(GameState.TITLE, GameState.state);

        play.tap(320, 265);
        assertEquals(98, MenuScreen.mode);
        play.tap(420, 258);
        assertEquals(GameState.MAP, GameState.state);

        play.tap(37, 19);
        assertEquals(GameState.MENU, GameState.state);
        assertEquals(0, MenuScreen.mode);
        Bitmap screen = play.frame();
        assertEquals(0xff3a5f8a, screen.getPixel(444, 304));
    }
}
