/* Stand-in for the PlayHaven SDK (not served by any registry). */
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Reward implements Parcelable {
	private String tag;
	private Integer quantity;

	public Reward(String tag, int quantity) {
		this.tag = tag;
		this.quantity = quantity;
	}

	public String getTag() {
		return tag;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The tag and then the quantity are written, and no CREATOR is declared to read them back.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(tag);
		out.writeInt(quantity);
	}
}
