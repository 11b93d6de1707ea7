/* Stand-in for the PlayHaven SDK (not served by any registry). */
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable {
	public enum Result { Bought, Cancelled, Invalid }

	private String sku, orderId, payload, store;
	private int quantity;
	private double price;
	private Result result;

	public void setSKU(String sku) {
		this.sku = sku;
	}

	public String getSKU() {
		return sku;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStore(String store) {
		this.store = store;
	}

	@Override
	public String toString() {
		return sku + " " + result + " x" + quantity + " " + price + " " + orderId + " " + store + " " + payload;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only the toString text goes into the parcel, and the class declares no CREATOR, so nothing
	 * here reads it back.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(toString());
	}
}
