package unnamed;

public final class Setting implements ChangeListener {
	public String key;
	private int value;
	
	public Setting(String key, int value) {
		this.key = key;
		this.value = value;
	}
	
	/**
	 * Keys matching label 1 read the live money and label 3 reads 0. Every other key returns the
	 * stored value.
	 */
	public final int getValue() {
		for (int i = 0; i < MenuLabels.variableNames.length; i++) {
			if (!key.equals(MenuLabels.variableNames[i])) {
				continue;
			}
			switch (i) {
			case 1:
				return GameState.money;
			case 3:
				return 0;
			}
		}
		return value;
	}
	/**
	 * The value is always stored; for label 1 it is also written to the money.
	 */
	public final void onChange(int value) {
		this.value = value;
		for (int i = 0; i < MenuLabels.variableNames.length; i++) {
			if (!key.equals(MenuLabels.variableNames[i])) {
				continue;
			}
			switch (i) {
			case 1:
				GameState.money = value;
				break;
			}
		}	
	}
	public final String toString() {
		return key + " " + value;
	}
}
