/*
 * Builds a member from its XML element; with resolveId it also takes the local id of the row with
 * the same uuid, which BaseEntity.parse never asks for.
 */
package com.lanrovan.data;

import org.w3c.dom.Element;

/**
 * A member (<b>) of the base data, in TBL_MEMBERINFO, which member shares and shortcuts name by
 * uuid in <ao>.
 */
public final class TransactionParser extends BaseDataRecord {
	private TransactionParser() {
		super("TBL_MEMBERINFO");
	}

	public static TransactionParser fromXml(Element element, boolean resolveId) {
		return (TransactionParser) parseXml(element, new TransactionParser(), resolveId);
	}
}
