/*
 * Stand-in for ESewaPayment of the eSewa payment SDK, which no registry here serves: what is to be
 * paid (amount, product name, product id, callback URL), handed to ESewaPaymentActivity as an
 * intent extra. Members the app calls only.
 */
package com.esewa.android.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class ESewaPayment implements Parcelable {
    final String amount;
    final String productName;
    final String productId;
    final String callbackUrl;

    public ESewaPayment(String amount, String productName, String productId, String callbackUrl) {
        this.amount = amount;
        this.productName = productName;
        this.productId = productId;
        this.callbackUrl = callbackUrl;
    }

    protected ESewaPayment(Parcel in) {
        amount = in.readString();
        productName = in.readString();
        productId = in.readString();
        callbackUrl = in.readString();
    }

    /** What is wrong with this payment, or null when it can be offered. */
    String problem() {
        try {
            if (Double.parseDouble(amount) <= 0) {
                return "Invalid amount " + amount + ".";
            }
        } catch (NumberFormatException | NullPointerException e) {
            return "Invalid amount " + amount + ".";
        }
        if (productId == null || productId.isEmpty()) {
            return "Product id is required.";
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeString(callbackUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ESewaPayment> CREATOR = new Creator<ESewaPayment>() {
        @Override
        public ESewaPayment createFromParcel(Parcel in) {
            return new ESewaPayment(in);
        }

        @Override
        public ESewaPayment[] newArray(int size) {
            return new ESewaPayment[size];
        }
    };
}
