/*
 * Carries a set of server choices as parallel string arrays (address, link flag, country name,
 * port, protocol) plus account fields, and lets them be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, because a Parcel stores values without field names. CREATOR is the static entry point
 * Android uses to rebuild instances.
 */
package fentara.me.vpnip;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryList implements Parcelable {
    public String[] asAddress;
    public String[] asLinkflag;
    public String[] asNameCountry;
    public String[] asPort;
    public String[] asProto;
    public String daysleft;
    public String membership;
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    public CountryList(String[] asAddress, String[] asLinkflag, String[] asNameCountry, String[] asPort, String[] asProto, String daysleft, String membership, int status) {
        this.asAddress = asAddress;
        this.asLinkflag = asLinkflag;
        this.asNameCountry = asNameCountry;
        this.asPort = asPort;
        this.asProto = asProto;
        this.daysleft = daysleft;
        this.membership = membership;
        this.status = status;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in only one of the two places shifts every later value.
     */
    public CountryList(Parcel in) {
        this.asAddress = in.createStringArray();
        this.asLinkflag = in.createStringArray();
        this.asNameCountry = in.createStringArray();
        this.asPort = in.createStringArray();
        this.asProto = in.createStringArray();
        this.daysleft = in.readString();
        this.membership = in.readString();
        this.status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(this.asAddress);
        out.writeStringArray(this.asLinkflag);
        out.writeStringArray(this.asNameCountry);
        out.writeStringArray(this.asPort);
        out.writeStringArray(this.asProto);
        out.writeString(this.daysleft);
        out.writeString(this.membership);
        out.writeInt(this.status);
    }

    /**
     * The Parcel framework looks up this field by name to unmarshal single instances and to
     * allocate typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CountryList createFromParcel(Parcel source) {
            return new CountryList(source);
        }

        @Override
        public CountryList[] newArray(int size) {
            return new CountryList[size];
        }
    };
    public String[] rsAddress;
    public String[] rsLinkflag;
    public String[] rsNameCountry;
    public String[] rsPort;
    public String[] rsProto;

}
