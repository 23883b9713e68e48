package com.weltania.android.widget.pager.os;

import android.os.Parcel;

/**
 * Callbacks behind a creator made by {@link ParcelableCompat#newCreator}.
 */
@Deprecated
public interface ParcelableCompatCreatorCallbacks<T> {

    T createFromParcel(Parcel in, ClassLoader loader);

    T[] newArray(int size);
}
