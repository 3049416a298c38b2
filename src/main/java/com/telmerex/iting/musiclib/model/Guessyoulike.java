/*
 * Holds a listable item on top of ResBase: name, description, picture URL, listen and favourite
 * counts, recommendation and online-favourite flags, and a list of PlayListTag.
 */
package com.telmerex.iting.musiclib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.net.imusic.element.ResBase;

import java.util.List;

public class Guessyoulike extends ResBase implements Parcelable {
		public String name;
		public String desc;
		public String pic_url;
		public boolean isRec = false;
		public int listen_count = 0;
		public int fav_count = 0;
		public boolean isFavOnline = false;
		public List<PlayListTag> tags;
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
}
