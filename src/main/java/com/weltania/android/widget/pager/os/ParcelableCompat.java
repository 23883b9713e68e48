/*
 * Builds a Parcelable.ClassLoaderCreator that hands every call to a
 * ParcelableCompatCreatorCallbacks object, so a class can offer its CREATOR through those
 * callbacks. The form of createFromParcel that is given a loader forwards it, the single-argument
 * form passes null, and newArray is delegated unchanged.
 */
package com.weltania.android.widget.pager.os;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public final class ParcelableCompat {

    @Deprecated
    public static <T> Parcelable.Creator<T> newCreator(
            ParcelableCompatCreatorCallbacks<T> callbacks) {
        return new ParcelableCompatCreatorHoneycombMR2<>(callbacks);
    }

    static class ParcelableCompatCreatorHoneycombMR2<T>
            implements Parcelable.ClassLoaderCreator<T> {
        private final ParcelableCompatCreatorCallbacks<T> mCallbacks;

        ParcelableCompatCreatorHoneycombMR2(ParcelableCompatCreatorCallbacks<T> callbacks) {
            mCallbacks = callbacks;
        }

        @Override
        public T createFromParcel(Parcel source, ClassLoader loader) {
            return mCallbacks.createFromParcel(source, loader);
        }

        @Override
        public T createFromParcel(Parcel source) {
            return mCallbacks.createFromParcel(source, null);
        }

        @Override
        public T[] newArray(int size) {
            return mCallbacks.newArray(size);
        }

    }

    /**
     * Prevents instances; the class is only used through its static factory.
     */
    private ParcelableCompat() { }
}
