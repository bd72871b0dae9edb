/*
 * Client-side proxy over an IBinder that turns each measurement service call into a parcel
 * transaction. Each method obtains a data parcel, writes its arguments in a fixed order and sends
 * it with one of the numeric codes below. Calls that return nothing go through transactNoReply and
 * read nothing back. The rest go through transactAndReadParcel, copy a byte array, string or typed
 * list out of the reply, and recycle the reply before returning. Parcels are read back
 * sequentially, so each method's write order is its wire format.
 */
package app.main;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import app.common.ParcelableStub;
import app.common.ParcelUtils;

public final class MeasurementServiceProxy extends ParcelableStub implements MeasurementServiceInterface {

    /**
     * Transaction codes sent with each call, not listed in numeric order; RESET_USER and
     * RESET_DATA are easy to confuse, as are GET_USERS and GET_USERS_ALT, which also carry
     * different argument layouts.
     */
    private static final int RESET_DATA = 20;
    private static final int RESET_USER = 6;
    private static final int STORE_EVENT = 1;
    private static final int STORE_USER = 2;
    private static final int SET_CONDITIONAL = 12;
    private static final int START_SESSION = 18;
    private static final int GET_EVENTS = 9;
    private static final int GET_APP_ID = 11;
    private static final int GET_USERS = 15;
    private static final int REMOVE_APP_INSTANCE = 4;
    private static final int GET_USERS_ALT = 14;
    private static final int GET_USER_THIS_APP = 16;
    private static final int GET_USER_PROPS = 17;
    private static final int SET_EVENT_PARAMS = 19;
    private static final int RECORD_EVENT = 10;

    public MeasurementServiceProxy(final IBinder binder) {
        // The descriptor names the remote interface and is handed to the base together with the
        // binder.
        super(binder, "com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    public final void storeEvent(final EventParcel event, final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        // The event goes first, then the app info, both written through ParcelUtils.
        ParcelUtils.write(parcel, event);
        ParcelUtils.write(parcel, context);
        this.transactNoReply(STORE_EVENT, parcel);
    }

    @Override
    public final byte[] exportEventBatch(final EventParcel event, final String packageName) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, event);
        parcel.writeString(packageName);
        // The reply holds a single byte array; createByteArray returns null when a null array was
        // written, and the copy is taken before the reply is recycled.
        final Parcel result = this.transactAndReadParcel(GET_EVENTS, parcel);
        final byte[] byteArr = result.createByteArray();
        result.recycle();
        return byteArr;
    }

    @Override
    public final void resetAppData(final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, context);
        // Despite the method name, this sends code 6 (RESET_USER); resetMeasurementData sends 20.
        this.transactNoReply(RESET_USER, parcel);
    }

    @Override
    public final void startSession(final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, context);
        this.transactNoReply(START_SESSION, parcel);
    }

    @Override
    public final void storeUserProperty(final UserAttributeParcel userAttr, final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, userAttr);
        // Same layout as storeEvent, with the user attribute in place of the event.
        ParcelUtils.write(parcel, context);
        this.transactNoReply(STORE_USER, parcel);
    }

    @Override
    public final void resetMeasurementData(final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, context);
        this.transactNoReply(RESET_DATA, parcel);
    }

    @Override
    public final void setEventParameters(final Bundle bundle, final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, bundle);
        ParcelUtils.write(parcel, context);
        this.transactNoReply(SET_EVENT_PARAMS, parcel);
    }

    @Override
    public final void removeAppInstanceData(final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, context);
        this.transactNoReply(REMOVE_APP_INSTANCE, parcel);
    }

    @Override
    public final List<UserAttributeParcel> fetchUserPropertiesByOrigin(final String packageName, final String origin, final String filter, final boolean includePrivate) {
        final Parcel parcel = this.obtainParcel();
        parcel.writeString(null);
        parcel.writeString(origin);
        parcel.writeString(filter);
        ClassLoader classLoader = ParcelUtils.classLoader;
        // The boolean is sent as an int, 1 for true and 0 for false.
        parcel.writeInt(includePrivate ? 1 : 0);
        final Parcel reply = this.transactAndReadParcel(GET_USERS, parcel);
        // createTypedArrayList rebuilds each element through UserAttributeParcel.CREATOR and
        // yields null if a null list was written; the reply is recycled only after the list is
        // built.
        final ArrayList<UserAttributeParcel> list = reply.createTypedArrayList(UserAttributeParcel.CREATOR);
        reply.recycle();
        return list;
    }

    @Override
    public final List<UserAttributeParcel> fetchUserProperties(final String appId, final String origin, final boolean includePrivate, final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        // Layout differs from fetchUserPropertiesByOrigin: appId, origin, the int flag, then the
        // app info, with no filter string, under code 14.
        parcel.writeString(appId);
        parcel.writeString(origin);
        ClassLoader classLoader = ParcelUtils.classLoader;
        parcel.writeInt(includePrivate ? 1 : 0);
        ParcelUtils.write(parcel, context);

        final Parcel reply = this.transactAndReadParcel(GET_USERS_ALT, parcel);
        final ArrayList<UserAttributeParcel> list = reply.createTypedArrayList(UserAttributeParcel.CREATOR);
        reply.recycle();
        return list;
    }

    @Override
    public final void setConditionalUserProperty(final ConditionalUserProperty property, final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, property);
        ParcelUtils.write(parcel, context);
        this.transactNoReply(SET_CONDITIONAL, parcel);
    }

    @Override
    public final List<ConditionalUserProperty> getConditionalUserPropertiesForApp(final String packageName, final String origin, final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        parcel.writeString(packageName);
        parcel.writeString(origin);
        ParcelUtils.write(parcel, context);
        // The request carries packageName, origin and the app info; the reply is a typed list of
        // ConditionalUserProperty.
        final Parcel reply = this.transactAndReadParcel(GET_USER_THIS_APP, parcel);
        final ArrayList<ConditionalUserProperty> list = reply.createTypedArrayList(ConditionalUserProperty.CREATOR);
        reply.recycle();
        return list;
    }

    @Override
    public final List<ConditionalUserProperty> getConditionalUserProperties(final String packageName, final String origin, final String name) {
        final Parcel parcel = this.obtainParcel();
        parcel.writeString(null);
        parcel.writeString(origin);
        parcel.writeString(name);
        // The reply is parsed the same way as the app-scoped variant above, but this request
        // carries no app info.
        final Parcel reply = this.transactAndReadParcel(GET_USER_PROPS, parcel);
        final ArrayList<ConditionalUserProperty> list = reply.createTypedArrayList(ConditionalUserProperty.CREATOR);
        reply.recycle();
        return list;
    }

    @Override
    public final void recordEvent(final long timestamp, final String packageName, final String origin, final String event) {
        final Parcel parcel = this.obtainParcel();
        // The timestamp goes first as a long, followed by the three strings; nothing is read back.
        parcel.writeLong(timestamp);
        parcel.writeString(packageName);
        parcel.writeString(origin);
        parcel.writeString(event);
        this.transactNoReply(RECORD_EVENT, parcel);
    }

    @Override
    public final String getAppInstanceId(final AppInfoParcel context) {
        final Parcel parcel = this.obtainParcel();
        ParcelUtils.write(parcel, context);
        final Parcel reply = this.transactAndReadParcel(GET_APP_ID, parcel);
        // readString yields null if a null string was written, and it must be read before
        // recycle().
        final String appInstanceId = reply.readString();
        reply.recycle();
        return appInstanceId;
    }
}
