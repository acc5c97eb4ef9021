/*
 * Builds a project from its XML element; with resolveId it also takes the local id of the row that
 * has the same uuid.
 */
package com.lanrovan.data;

import org.w3c.dom.Element;

/**
 * A project (<f>) of the base data, in TBL_PROJECTINFO, which records point at by uuid in <ag>.
 */
public final class ProjectParser extends BaseDataRecord {
	private ProjectParser() {
		super("TBL_PROJECTINFO");
	}

	public static ProjectParser fromXml(Element element, boolean resolveId) {
		return (ProjectParser) parseXml(element, new ProjectParser(), resolveId);
	}
}
