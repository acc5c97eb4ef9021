/*
 * Parses an image entry from XML only so that the download can read past it; save stores nothing,
 * and with a null table no row is linked.
 */
package com.lanrovan.data;

import org.w3c.dom.Element;

/**
 * An entry of the preference download (<i>). The app has no table for images and nothing reads
 * them, so none is kept.
 */
public final class ImageParser extends BaseEntity {
	private ImageParser() {
		super(null);
	}

	public static ImageParser fromXml(Element element) {
		return (ImageParser) parseXml(element, new ImageParser(), false);
	}

	@Override
	public void save() {
	}
}
