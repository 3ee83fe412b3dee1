/*
 * Describes a support unit by numeric code, title, free flag and notes, and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle code, title,
 * free flag and notes in the same order, so the two must change together. getImageUnit picks a
 * drawable from the code alone and ignores the stored image field.
 */
package ir.velbelix.ticketsupport.Model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ir.velbelix.ticketsupport.R;

public class Unit implements Parcelable {
    /**
     * Rebuilds a Unit through the Parcel constructor, and newArray returns a null-filled array of
     * the requested size.
     */
    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
    /**
     * Only the Context constructor sets this, and it is not parceled, so a Unit rebuilt from a
     * Parcel has a null context.
     */
    private Context context;
    private int code;
    private boolean isfree;
    private String title;
    private String notes;
    // Not written to the parcel
    private int image;

    protected Unit(Parcel in) {
        code = in.readInt();
        title = in.readString();
        isfree = in.readByte() != 0;
        notes = in.readString();
    }

    public Unit(Context context)
    {
        this.context = context;
    }

    public Unit() {

    }

    public int getCode() {
        return code;
    }

    public int getImage() {
        return image;
    }

    public int getImageUnit() {
        // Codes 0 to 4 and 6 to 8 have icons. Any other code, such as 5 or -1, returns 0, which is
        // not a valid resource id.
        switch (code) {
            case 0:
                return R.drawable.ic_unit_all;
            case 1:
                return R.drawable.ic_unit_support;
            case 2:
                return R.drawable.ic_unit_developer;
            case 3:
                return R.drawable.ic_unit_sale;
            case 4:
                return R.drawable.ic_unit_designing;
            case 6:
                return R.drawable.ic_unit_finance;
            case 7:
                return R.drawable.ic_unit_official;
            case 8:
                return R.drawable.ic_unit_host_and_domain;
            default: return 0;
        }
    }

    public String getTitle() {
        return title;
    }

    public boolean isIsfree() {
        return isfree;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(title);
        parcel.writeByte((byte) (isfree ? 1 : 0));
        parcel.writeString(notes);
    }
}
