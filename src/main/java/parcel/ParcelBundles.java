package parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

public abstract class ParcelBundles {
    public static VersionedParcelable fromParcel(Parcelable parcelable) {
        if (parcelable instanceof ParcelImpl) {
            return ((ParcelImpl) parcelable).getVersionedParcel();
        }
        throw new IllegalArgumentException("Invalid parcel");
    }

    public static VersionedParcelable readFromBundle(Bundle bundle, String key) {
        Bundle b;
        try {
            if ((b = (Bundle) bundle.getParcelable(key)) == null) return null;
            b.setClassLoader(ParcelBundles.class.getClassLoader());
            return fromParcel(b.getParcelable("a"));
        } catch (RuntimeException e) {
            //ignore
            return null;
        }
    }

    public static void writeToBundle(Bundle bundle, String key, VersionedParcelable versionedItem) {
        if (versionedItem == null) return;
        Bundle b = new Bundle();
        b.putParcelable("a", toParcel(versionedItem));
        bundle.putParcelable(key, b);
    }

    public static android.os.Parcelable toParcel(VersionedParcelable versionedItem) {
        return new ParcelImpl(versionedItem);
    }
}
