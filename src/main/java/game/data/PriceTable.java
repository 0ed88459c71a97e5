package game.data;

/**
 * Gold price of one training roll, by level bracket of ten (the last for levels above 70).
 */
public final class PriceTable {
	public static final int[] trainingCosts = {500, 1000, 2000, 3000, 4500, 6000, 8000, 10000};
}
