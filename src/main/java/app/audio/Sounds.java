package app.audio;

import yc.ahdxc.appydmm.R;

/**
 * The sound ids, each a raw resource.
 */
public final class Sounds {
	public static final int click = R.raw.click;
	public static final int back = R.raw.back;
	public static final int save = R.raw.save;
	public static final int music = R.raw.music;
}
