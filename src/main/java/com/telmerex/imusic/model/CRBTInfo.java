/*
 * Stores a CRBTInfo record as a database row and passes it between Android components as a
 * Parcelable. The list of ColorRing items is kept as one Gson JSON string in crList, so it fits in
 * a single column and a single parcel string. getCrList decodes that string on each call and
 * setCrList encodes it. writeToParcel and CREATOR must write and read the fields in the same order
 * and with the same types.
 */
package com.telmerex.imusic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.imusic.element.ColorRing;

import java.util.List;

@Table
public class CRBTInfo implements Parcelable{
	@Column
	public String colorRingId;
	
	@Column
	public String desc;
	
	@Column
	public String imsi;
	
	@Column
	public String name;
	
	@Column
	public String pic;
	
	@Column(autoincrement = true)
	public int id;
	
	@Column(name = "sort_index")
	public int index;
	
	@Column
	public String price;
	
	@Column
	public String singger;
	
	@Column
	public String validity;
	
	@Column
	public boolean canUse = true;
	
	@Column
	public boolean isDefault;
	
	@Column
	public int type;
	
	@Column
	public long resID;
	
	@Column
	public int visitCount;
	
	@Column
	private String crList;

	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * canUse and index are not written, so a copy rebuilt by CREATOR has canUse true, its field
	 * default, and index 0 whatever the source held.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(singger);
		 // The boolean goes into the parcel as an int, 1 for true and 0 for false, and the reader
		 // counts only 1 as true.
		 dest.writeInt(this.isDefault ? 1 : 0);
		 dest.writeLong(this.resID);
		 dest.writeInt(this.type);
		 dest.writeInt(this.id);
		 dest.writeString(this.name);
		 
		 dest.writeString(this.crList);
		 dest.writeString(this.desc);
		 dest.writeString(this.price);
		 dest.writeString(this.pic);
		 dest.writeString(this.validity);
		 dest.writeInt(this.visitCount);
		 dest.writeString(this.imsi);
		 dest.writeString(this.colorRingId);
	}
	
	public static final Parcelable.Creator<CRBTInfo> CREATOR = new Parcelable.Creator<CRBTInfo>() {
        public CRBTInfo createFromParcel(Parcel in) {
        	CRBTInfo info = new CRBTInfo();
        	info.singger = in.readString();
       	    info.isDefault = in.readInt() == 1;
       	    info.resID = in.readLong();
       	    info.type = in.readInt();
       	    info.id = in.readInt();
       	    info.name = in.readString();
   		    
       	    info.crList = in.readString();
       	    info.desc = in.readString();
       	    info.price = in.readString();
       	    info.pic = in.readString();
       	    info.validity = in.readString();
       	    info.visitCount = in.readInt();
       	    info.imsi = in.readString();
       	    info.colorRingId = in.readString();
        	return info;
        }

        public CRBTInfo[] newArray(int size) {
            return new CRBTInfo[size];
        }
    };
    
    /**
     * crList is parsed afresh on every call, so changes to the returned list do not reach the
     * stored JSON unless setCrList is called again; a null crList yields null, as Gson's fromJson
     * does for a null string.
     */
    public List<ColorRing> getCrList() {
    	Gson gson = new Gson();
		return gson.fromJson(crList, new TypeToken<List<ColorRing>>(){}.getType());
	}

	public void setCrList(List<ColorRing> crList) {
		// A null or empty list leaves the stored JSON unchanged, so this setter cannot clear a
		// list set earlier.
		if (crList != null && crList.size() > 0) {
			Gson gson = new Gson();
			this.crList = gson.toJson(crList);
		}
	}

	@Override
	public String toString() {
		return "CRBTInfo [colorRingId=" + colorRingId + ", desc=" + desc
				+ ", imsi=" + imsi + ", name=" + name + ", pic=" + pic
				+ ", price=" + price + ", singger=" + singger + ", validity="
				+ validity + ", canUse=" + canUse + ", isDefault=" + isDefault
				+ ", type=" + type + ", visitCount=" + visitCount + ", resID="
				+ resID + ", id=" + id + ", index=" + index + ", crList="
				+ crList + "]";
	}
}
