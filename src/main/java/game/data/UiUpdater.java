package game.data;

/**
 * Asks the game screen for a new frame.
 */
public final class UiUpdater {
	public static void refresh() {
		if(GameState.view != null)
			GameState.view.postInvalidate();
	}
}
