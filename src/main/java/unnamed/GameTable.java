/*
 * Constant balance tables for tower types, looked up as table[type][level]. Some tables have four
 * level columns and the upgrade and range tables have three.
 */
package unnamed;

/**
 * Rows are indexed by tower type, in the same order as typeNames. Columns are levels. Row 3 has no
 * damage and no damage or attack-speed upgrade cost.
 */
public interface GameTable {
	// -- GAME --
	public static final int[] maxHealths = {40, 40, 60, 50, 60, 70};
	public static final int[] prices = {350, 200, 300, 200, 400, 550};
	public static final int[] repairCosts = {250, 250, 400, 400, 500, 500};
	public static final int[][] damages = { 
		{10, 12, 14, 20},
		{20, 40, 50, 65},
		{15, 25, 35, 60},
		{0, 0, 0, 0},
		{55, 65, 75, 105},
		{70, 80, 90, 120}
	};
	/**
	 * Indexed by level only, not by type.
	 */
	public static final int[] radii = { 12, 16, 20, 30 };
	/**
	 * The last column is 0, the same as the last entry of the other upgrade tables.
	 */
	public static final int[][] damageUpgradeCosts = {
		{150, 220, 300, 0},
		{150, 220, 300, 0},
		{200, 280, 350, 0},
		{0, 0, 0, 0},
		{200, 280, 350, 0},
		{200, 280, 350, 0}
	};
	public static final int[][] attackRanges = {
		{60, 60, 60},
		{60, 65, 75},
		{60, 65, 75},
		{70, 95, 120},
		{80, 80, 80},
		{60, 65, 75}
	};
	/**
	 * Rows 0 and 4 are all zero, so their range is fixed at every level.
	 */
	public static final int[][] rangeUpgradeCosts = {
		{0, 0, 0},
		{100, 150, 0},
		{150, 200, 0},
		{150, 200, 0},
		{0, 0, 0},
		{200, 250, 0}
	};
	public static final int[][] hitCounts = {
		{4, 5, 6},
		{4, 5, 6},
		{4, 5, 6},
		{4, 5, 6},
		{2, 3, 5},
		{2, 3, 5}
	};
	public static final int[][] attackCooldowns = {
		{2000, 1500, 1000},
		{2000, 1500, 1000},
		{2000, 1500, 1000},
		{2000, 1500, 1000},
		{3000, 2500, 1500},
		{3000, 2500, 1500}
	};
	public static final int[][] upgradeCosts = {
		{ 180, 250, 0 },
		{ 180, 250, 0 },
		{ 220, 350, 0 },
		{ 0, 0, 0 },
		{ 220, 320, 0 },
		{ 280, 350, 0 }
	};
	
	public static final String[] typeNames = {
		"cơ bản", "Loại không khí", "bão loại", 
		"Slow -type", "sốt loại", "nổ loại", 
	};
	
}
