/*
 * Stand-in for ESewaConfiguration of the eSewa payment SDK, which no registry here serves: the
 * merchant's client id, secret key and environment, built fluently by the app and handed to
 * ESewaPaymentActivity as an intent extra. Members the app calls only.
 */
package com.esewa.android.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class ESewaConfiguration implements Parcelable {
    private String clientId;
    private String secretKey;
    private String environment;

    public ESewaConfiguration() {
    }

    protected ESewaConfiguration(Parcel in) {
        clientId = in.readString();
        secretKey = in.readString();
        environment = in.readString();
    }

    public ESewaConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public ESewaConfiguration secretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public ESewaConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    /** What is wrong with this configuration, or null when it can be used. */
    String problem() {
        if (clientId == null || clientId.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            return "Merchant client id and secret key are required.";
        }
        if (environment == null || environment.isEmpty()) {
            return "Environment is required.";
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(secretKey);
        dest.writeString(environment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ESewaConfiguration> CREATOR = new Creator<ESewaConfiguration>() {
        @Override
        public ESewaConfiguration createFromParcel(Parcel in) {
            return new ESewaConfiguration(in);
        }

        @Override
        public ESewaConfiguration[] newArray(int size) {
            return new ESewaConfiguration[size];
        }
    };
}
