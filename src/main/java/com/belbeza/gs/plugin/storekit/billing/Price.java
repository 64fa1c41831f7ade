package com.belbeza.gs.plugin.storekit.billing;

/**
 * A price as the store writes it, e.g. "$1.99" or "1,99 €": the value is the part from the first
 * digit to the last, the symbol is what is left around it.
 */
public class Price {
	private final String text;
	private final String symbol;
	private final String value;

	public Price(String text) {
		this.text = null != text ? text : "";

		int first = 0;
		while (first < this.text.length() && !Character.isDigit(this.text.charAt(first))) {
			first++;
		}
		int last = this.text.length();
		while (last > first && !Character.isDigit(this.text.charAt(last - 1))) {
			last--;
		}

		this.value = this.text.substring(first, last);
		this.symbol = (this.text.substring(0, first) + this.text.substring(last)).trim();
	}

	public String getSymbol() {
		return symbol;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return text;
	}
}
