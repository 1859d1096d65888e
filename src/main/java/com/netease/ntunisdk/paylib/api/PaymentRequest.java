/*
 * The params type is checked only at compile time. After a trip through a Parcel, the params come
 * back through an unchecked cast, so the T a caller expects must match what was written.
 */
package com.netease.ntunisdk.paylib.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付请求：支付类型加该类型的参数，可经 Parcel 传给支付页面
 */
public class PaymentRequest<T extends PaymentRequest.Params> implements Parcelable {

    /**
     * 各支付类型的参数
     */
    public interface Params extends Parcelable {
    }

    private final PaymentType type;
    private final T params;

    public PaymentRequest(PaymentType type, T params) {
        this.type = type;
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    protected PaymentRequest(Parcel in) {
        String typeName = in.readString();
        // The type travels as its enum name; a null name gives a null type, and a name that is not
        // a PaymentType constant makes valueOf throw IllegalArgumentException.
        type = typeName != null ? PaymentType.valueOf(typeName) : null;
        // Uses this class's loader to find the params' Creator, so the params classes must be
        // loadable from it.
        params = (T) in.readParcelable(PaymentRequest.class.getClassLoader());
    }

    public PaymentType getType() {
        return type;
    }

    public T getParams() {
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type != null ? type.name() : null);
        dest.writeParcelable(params, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("rawtypes")
    public static final Creator<PaymentRequest> CREATOR = new Creator<PaymentRequest>() {
        @Override
        public PaymentRequest createFromParcel(Parcel in) {
            return new PaymentRequest<>(in);
        }

        @Override
        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }
    };
}
