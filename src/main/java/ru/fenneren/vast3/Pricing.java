/*
 * Carries a pricing model, currency and amount for an ad, and reads and writes the model and
 * currency attributes of a Pricing element.
 */
package ru.fenneren.vast3;

import java.math.BigDecimal;

import org.w3c.dom.Element;

public class Pricing {

	protected BigDecimal value;
	protected String model;
	protected String currency;

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * An absent attribute leaves its field null. An attribute that is present but empty is stored
	 * as the empty string.
	 */
	public static Pricing fromXML(Element item) {
		Pricing pricing = new Pricing();

		if (item.hasAttribute("model")) {
			pricing.setModel(item.getAttribute("model"));
		}

		if (item.hasAttribute("currency")) {
			pricing.setCurrency(item.getAttribute("currency"));
		}

		return pricing;
	}


	public Element toXml() {
		Element pricing = Util.createXMLElement("Pricing");

		// A null or empty value writes no attribute, so a field set to "" comes back as null after
		// a round trip through toXml and fromXML.
		if (this.model != null && this.model.length() > 0) {
			pricing.setAttribute("model", this.model);
		}

		if (this.currency != null && this.currency.length() > 0) {
			pricing.setAttribute("currency", this.currency);
		}

		return pricing;
	}

	@Override
	public String toString() {
		return Util.convertToString(toXml());
	}
}
