package yc.ahdxc.appydmm;

import android.app.Activity;
import android.os.Bundle;

import app.purchase.PurchaseManager;
import app.purchase.ShopManager;
import game.data.GameState;

/**
 * The launcher activity: holds the game screen and starts billing, which sets the screen going.
 */
public class JLZGAPP extends Activity {
	public static JLZGAPP instance;
	private GameState screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		screen = new GameState(this);
		setContentView(screen);
		new PurchaseManager(this);
	}

	@Override
	protected void onDestroy() {
		screen.stop();
		super.onDestroy();
	}

	/** Billing is set up: the game screen starts. */
	public static void onPurchaseReady() {
		instance.screen.start();
	}

	/** Every billing answer ends here: grants what was paid for. */
	public static void onPurchaseDone() {
		ShopManager.handlePaymentResult();
	}
}
