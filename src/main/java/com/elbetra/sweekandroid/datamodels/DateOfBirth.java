/*
 * Holds one date of birth as two strings, the server form yyyy-MM-dd and the device's
 * default-locale date form, and converts between them on demand. Any constructor may set one or
 * both forms, and the Calendar constructor fills both at once. Each getter derives its form from
 * the other the first time it is null and the other is non-empty, then caches it, so later calls
 * return the stored value.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateOfBirth implements Serializable {

	private static final String SERVER_DATE_FROMAT_STRING = "yyyy-MM-dd";

	private SimpleDateFormat serverDateFormat = new SimpleDateFormat(SERVER_DATE_FROMAT_STRING);
	private DateFormat phoneDateFormat = DateFormat.getDateInstance();

	private String phoneFormattedDateOfBirth;
	private String serverFormattedDateOfBirth;

	public DateOfBirth(String serverFormattedDateOfBirth) {
		this.serverFormattedDateOfBirth = serverFormattedDateOfBirth;
	}

	public DateOfBirth(String phoneFormattedDateOfBirth, String serverFormattedDateOfBirth) {
		this.phoneFormattedDateOfBirth = phoneFormattedDateOfBirth;
		this.serverFormattedDateOfBirth = serverFormattedDateOfBirth;
	}

	public DateOfBirth(Calendar calendar) {
		phoneFormattedDateOfBirth = phoneDateFormat.format(calendar.getTime());
		serverFormattedDateOfBirth = serverDateFormat.format(calendar.getTime());
	}

	public String getPhoneFormattedDateOfBirth() {
		// Example: the server form 1990-05-17 gives May 17, 1990 in a US English locale. If
		// conversion fails the field stays null, so the next call tries the parse again.
		if (phoneFormattedDateOfBirth == null && serverFormattedDateOfBirth != null && !serverFormattedDateOfBirth.isEmpty()) {
			phoneFormattedDateOfBirth = getPhoneConvertedDate();
		}
		return phoneFormattedDateOfBirth;
	}

	public String getServerFormattedDateOfBirth() {

		if (serverFormattedDateOfBirth == null && phoneFormattedDateOfBirth != null && !phoneFormattedDateOfBirth.isEmpty()) {
			serverFormattedDateOfBirth = getServerConvertedDate();
		}
		return serverFormattedDateOfBirth;
	}

	/**
	 * Parses with the device's default date format and writes the result in yyyy-MM-dd. Any
	 * failure is printed and yields null.
	 */
	private String getServerConvertedDate() {

		String convertedDate = null;
		try {
			Date date = (Date) phoneDateFormat.parse(phoneFormattedDateOfBirth);
			if (date != null) {
				convertedDate = serverDateFormat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertedDate;
	}

	private String getPhoneConvertedDate() {

		String convertedDate = null;
		try {
			Date date = (Date) serverDateFormat.parse(serverFormattedDateOfBirth);
			if (date != null) {
				convertedDate = phoneDateFormat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertedDate;
	}

}
