/*
 * Parses a product entry from XML only so that the download can read past it; save keeps nothing,
 * and with a null table no row is linked.
 */
package com.lanrovan.data;

import org.w3c.dom.Element;

/**
 * An entry of the preference download (<h>). The app has no table for products and nothing reads
 * them, so none is kept.
 */
public final class ProductParser extends BaseEntity {
	private ProductParser() {
		super(null);
	}

	public static ProductParser fromXml(Element element) {
		return (ProductParser) parseXml(element, new ProductParser(), false);
	}

	@Override
	public void save() {
	}
}
