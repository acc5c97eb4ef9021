/*
 * Reads a payback element through parseXml, but save writes nothing, so the payback itself leaves
 * no trace. deleteByPaybackId removes its outgo and income rows and their member shares together
 * in one transaction.
 */
package com.lanrovan.data;

import android.database.sqlite.SQLiteDatabase;

import com.lanrovan.AppContext;

import org.w3c.dom.Element;

/**
 * A payback (<bk>). Its outgo and income rows carry its id in paybackid and go together. The app
 * has no table for the payback itself and nothing reads it, so none is kept.
 */
public final class BankParser extends BaseEntity {
	private BankParser() {
		// Passes no table name, so the record is tied to no table.
		super(null);
	}

	public static BankParser fromXml(Element element) {
		return (BankParser) parseXml(element, new BankParser(), false);
	}

	@Override
	public void save() {
	}

	/** Removes every outgo and income row of the payback, with their member shares. */
	public static void deleteByPaybackId(long paybackId) {
		SQLiteDatabase db = AppContext.getInstance().getDatabase();
		Object[] args = { paybackId };
		try {
			// AppContext hands out one shared database, so this transaction nests inside any open
			// one.
			db.beginTransaction();
			// The member shares must go before their parent rows, because the subquery finds them
			// through TBL_OUTGOINFO.paybackid. Deleting outgo first would leave the shares
			// orphaned.
			db.execSQL("DELETE FROM TBL_OUTGOMEMBERINFO WHERE outgoid in (SELECT id FROM TBL_OUTGOINFO WHERE paybackid = ?)", args);
			db.execSQL("DELETE FROM TBL_OUTGOINFO WHERE paybackid = ?", args);
			db.execSQL("DELETE FROM TBL_INCOMEMEMBERINFO WHERE incomeid in (SELECT id FROM TBL_INCOMEINFO WHERE paybackid = ?)", args);
			db.execSQL("DELETE FROM TBL_INCOMEINFO WHERE paybackid = ?", args);
			db.setTransactionSuccessful();
		} finally {
			// If an exception is thrown before setTransactionSuccessful, endTransaction rolls
			// back, so either all four deletes stay or none do.
			db.endTransaction();
		}
	}
}
