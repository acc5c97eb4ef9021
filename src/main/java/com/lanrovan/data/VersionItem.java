/*
 * Carries one offered version's id, version text, description and download link through a Parcel;
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.lanrovan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One version the server offers (a <wac-version> of the version list) and the entity it carries.
 * The entity is not parcelled.
 */
public final class VersionItem implements Parcelable {
	/**
	 * The creator that Android looks up by name to rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new VersionItemCreator();

	public String verId;
	public String version;
	public String description;
	public String downloadUrl;
	/**
	 * Null after a trip through a Parcel, because only the four strings are written.
	 */
	public BaseEntity entity;

	public VersionItem() {
	}

	VersionItem(Parcel parcel) {
		// Reads in the order writeToParcel writes, so a change to one needs the same change in the
		// other.
		this.verId = parcel.readString();
		this.version = parcel.readString();
		this.description = parcel.readString();
		this.downloadUrl = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(verId);
		parcel.writeString(version);
		parcel.writeString(description);
		parcel.writeString(downloadUrl);
	}
}
