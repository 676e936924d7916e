/*
 * Holds one VPN server entry, a display name, flag link, and the address, port and protocol used
 * to reach it, all set by the constructor and read back through getters.
 */
package fentara.me.vpnip.items;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable {
    /**
     * All five values are kept as strings, so the port and protocol are passed along exactly as
     * given, with no parsing.
     */
    public String nameCountry, linkFlag, address, port, proto;

    public Country(String name, String flag, String address, String port, String proto) {
        this.nameCountry = name;
        this.linkFlag = flag;
        this.address = address;
        this.port = port;
        this.proto = proto;
    }

    public String getNameCountry() {
        return nameCountry;
    }

    public String getLinkFlag() {
        return linkFlag;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public String getProto() {
        return proto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
