/*
 * Holds one card record as public string fields so it can be passed between Android components
 * inside a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor
 * reads them back in exactly that order. The two lists must therefore be edited together: a field
 * added, dropped or moved on only one side shifts every later value into the wrong field. CREATOR
 * is the hook Android uses to rebuild instances. The empty constructor lets callers build one by
 * hand.
 */
package com.taldario.ddlife.activity.newedition.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserFuka implements Parcelable{
	public String offline_time;

	public String status;

	public String tag;

	public String fk_type;

	public String max_num;

	public String per_dayLeaveNum;

	public String poi_x;

	public String fvalue;

	public String poi_y;

	public String poi_id;

	public String pic_url;

	public String default_url;

	public String poi_url;

	public String online_time;

	public String id;

	public String city_num;

	public String name;

	public String per_dayNum;

	public String get_num;

	public String cr_date;

	public String dsc;

	public String channel;

	@Override
	public int describeContents() {
		// Zero means the flattened record carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout; each line pairs with the same-position read in the
		// Parcel constructor.
		dest.writeString(offline_time);
		dest.writeString(status);
		dest.writeString(tag);
		dest.writeString(fk_type);
		dest.writeString(max_num);
		dest.writeString(per_dayLeaveNum);
		dest.writeString(poi_x);
		dest.writeString(fvalue);
		dest.writeString(poi_y);
		dest.writeString(poi_id);

		dest.writeString(pic_url);
		dest.writeString(default_url);
		dest.writeString(poi_url);
		dest.writeString(online_time);
		dest.writeString(id);
		dest.writeString(city_num);
		dest.writeString(name);
		dest.writeString(per_dayNum);
		dest.writeString(get_num);
		dest.writeString(cr_date);

		dest.writeString(dsc);
		dest.writeString(channel);
		
	}
	
	/**
	 * Android finds this field by its exact name CREATOR, so it must stay public, static and named
	 * this way.
	 */
	public static final Parcelable.Creator<UserFuka> CREATOR = new Parcelable.Creator<UserFuka>() {
		public UserFuka[] newArray(int size)
		{
			return new UserFuka[size];
		}

		public UserFuka createFromParcel(Parcel source)
		{
			return new UserFuka(source);
		}

	};

	/**
	 * Reads the 22 strings in write order; any field written as null comes back as null.
	 */
	public UserFuka(Parcel destParcel)
	{
		offline_time=destParcel.readString();
		status=destParcel.readString();
		tag=destParcel.readString();
		fk_type=destParcel.readString();
		max_num=destParcel.readString();
		per_dayLeaveNum=destParcel.readString();
		poi_x=destParcel.readString();
		fvalue=destParcel.readString();
		poi_y=destParcel.readString();
		poi_id=destParcel.readString();

		pic_url = destParcel.readString();
		default_url = destParcel.readString();
		poi_url = destParcel.readString();
		online_time = destParcel.readString();
		id = destParcel.readString();

		city_num=destParcel.readString();
		name=destParcel.readString();
		per_dayNum=destParcel.readString();
		get_num=destParcel.readString();
		cr_date=destParcel.readString();
		dsc=destParcel.readString();
		channel=destParcel.readString();
	}
	/**
	 * Leaves every field null.
	 */
	public UserFuka(){}
	
}
