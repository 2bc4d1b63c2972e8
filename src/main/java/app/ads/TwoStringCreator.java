/*
 * Rebuilds a NoteRepository from a safe-parcel encoded Parcel, reading field 1 and field 2 as
 * strings and passing them to its constructor in that order.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

public final class TwoStringCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = safeparcel.ParcelHelper.validateObjectHeader(parcel);
        String nome = null;
        String valor = null;
        // end marks where this object's data stops, so fields are read until the parcel position
        // reaches it.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.ParcelHelper.readHeader(parcel);
            switch (safeparcel.ParcelHelper.getFieldId(header)) {
                case 1:
                    nome = safeparcel.ParcelHelper.createString(parcel, header);
                    break;
                case 2:
                    valor = safeparcel.ParcelHelper.createString(parcel, header);
                    break;
                default:
                    // Unknown field ids are skipped so the position still advances past them; a
                    // field missing from the parcel leaves its string null.
                    safeparcel.ParcelHelper.skipField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at end before the object is built.
        safeparcel.ParcelHelper.ensureAtEnd(parcel, end);
        return new NoteRepository(nome, valor);
    }

    @Override
    public final Object[] newArray(int i) {
        return new NoteRepository[i];
    }
}
