/*
 * Pairs a numeric gender code with a display name; codes 1 male, 2 female and 3 other are the
 * values ExtraFbProfile maps to. getDefaultGenders builds a new map from each code to its Gender,
 * with names taken from string resources so labels follow the device language.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.elbetra.sweekandroid.R;

import java.io.Serializable;
import java.util.HashMap;

public class Gender implements Serializable {

	/**
	 * These codes are both the map keys here and the values returned by
	 * ExtraFbProfile.getGenderCode, so changing one changes both.
	 */
	public static final int MALE_GENDER = 1;
	public static final int FEMALE_GENDER = 2;
	public static final int OTHER_GENDER = 3;

	private String genderName;
	private int genderCode;

	public Gender(int genderCode, String genderName) {
		this.genderCode = genderCode;
		this.genderName = genderName;
	}

	public static HashMap<Integer, Gender> getDefaultGenders(Context context) {

		HashMap<Integer, Gender> genderHashMap = new HashMap<>();
		Gender maleGender = new Gender(MALE_GENDER, context.getString(R.string.male));
		genderHashMap.put(maleGender.getGenderCode(), maleGender);
		Gender femaleGender = new Gender(FEMALE_GENDER, context.getString(R.string.female));
		genderHashMap.put(femaleGender.getGenderCode(), femaleGender);
		Gender otherGender = new Gender(OTHER_GENDER, context.getString(R.string.other));
		genderHashMap.put(otherGender.getGenderCode(), otherGender);

		return genderHashMap;
	}

	public String getGenderName() {
		return genderName;
	}

	public int getGenderCode() {
		return genderCode;
	}
}
