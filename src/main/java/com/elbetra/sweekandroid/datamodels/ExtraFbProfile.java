/*
 * Holds extra profile data (gender, birthday, first and last name) and turns it into the app's own
 * forms: a gender code from Gender and a birthdate string in yyyy-MM-dd. The birthday is kept as a
 * string inside a small inner class and is only checked when read.
 */
package com.elbetra.sweekandroid.datamodels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExtraFbProfile {

	private static final String SERVER_DATE_FROMAT_STRING = "yyyy-MM-dd";
	private static final String FEMALE_GENDER = "female";
	private static final String MALE_GENDER = "male";
	private static final String OTHER_GENDER = "custom";
	private String gender;
	private Birthday birthday;
	private String first_name;
	private String last_name;

	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SERVER_DATE_FROMAT_STRING);

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Parses and reformats with the same yyyy-MM-dd pattern, so a valid date comes back
	 * normalized. An unparsable string is printed and gives null, as does a missing birthday.
	 * SimpleDateFormat is lenient by default, so 1990-13-01 rolls over to 1991-01-01.
	 */
	public String getBirthdate() {

		if (birthday != null) {
			String birthdayString = birthday.getDate();
			try {
				Date date = simpleDateFormat.parse(birthdayString);
				return simpleDateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match: male gives 1, female gives 2, any other non-null value (custom
	 * included) gives 3, and null gives null.
	 */
	public Integer getGenderCode() {
		if (gender != null) {
			if (gender.equals(MALE_GENDER)) {
				return Gender.MALE_GENDER;
			} else if (gender.equals(FEMALE_GENDER)) {
				return Gender.FEMALE_GENDER;
			} else {
				return Gender.OTHER_GENDER;
			}
		} else {
			return null;
		}
	}

	public void setBirthday(String birthday) {
		this.birthday = new Birthday(birthday);
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	private class Birthday {

		private String date;

		public Birthday(String date) {
			this.date = date;
		}

		public String getDate() {
			return date;
		}
	}

}
