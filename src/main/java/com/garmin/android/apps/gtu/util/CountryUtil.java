/*
 * Maps localized country names to country codes and to telephone calling codes, and formats a
 * calling code for display. Each static map is built lazily by its own initializer, which each
 * public lookup calls first; the initializer fills the map once and does nothing on later calls.
 * The keys are read from string resources, so they are in whatever language was active when the
 * map was first built. LinkedHashMap keeps insertion order, and that order is what getCountries
 * hands back.
 */
package com.garmin.android.apps.gtu.util;

import android.content.Context;
import android.text.TextUtils;

import com.garmin.android.apps.gtu.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CountryUtil {

	/**
	 * Constant mapping of country values to their corresponding ISO 3166-1
	 * alpha-2 country codes
	 */
	private static Map<String, String> sCountryCodeMap;

	/**
	 * Constant mapping of country values to their corresponding calling codes
	 */
	private static Map<String, String> sCallingCodeMap;


	/**
	 * The body runs only while sCountryCodeMap is null, so the first Context and locale decide the
	 * keys for the rest of the process. A name looked up after a locale change does not match
	 * these keys and yields null.
	 */
	private static void initializeCountryCodes(Context context) {
		if (null == sCountryCodeMap) {
			sCountryCodeMap = new LinkedHashMap<String, String>();

			// The order of these puts is the order of the list that getCountries returns.
			sCountryCodeMap.put(context.getString(R.string.Argentina), "AR");
			sCountryCodeMap.put(context.getString(R.string.Australia), "AU");
			sCountryCodeMap.put(context.getString(R.string.Austria), "AT");
			sCountryCodeMap.put(context.getString(R.string.Belgium), "BE");
			sCountryCodeMap.put(context.getString(R.string.Brazil), "BR");
			sCountryCodeMap.put(context.getString(R.string.Bulgaria), "BG");
			sCountryCodeMap.put(context.getString(R.string.Canada), "CA");
			sCountryCodeMap.put(context.getString(R.string.Chile), "CL");
			sCountryCodeMap.put(context.getString(R.string.Croatia), "HR");
			sCountryCodeMap.put(context.getString(R.string.Czech_Republic), "CZ");
			sCountryCodeMap.put(context.getString(R.string.Denmark), "DK");
			sCountryCodeMap.put(context.getString(R.string.Finland), "FI");
			sCountryCodeMap.put(context.getString(R.string.France), "FR");
			sCountryCodeMap.put(context.getString(R.string.Germany), "DE");
			sCountryCodeMap.put(context.getString(R.string.Greece), "GR");
			sCountryCodeMap.put(context.getString(R.string.Iceland), "IS");
			sCountryCodeMap.put(context.getString(R.string.India), "IN");
			sCountryCodeMap.put(context.getString(R.string.Indonesia), "ID");
			sCountryCodeMap.put(context.getString(R.string.Ireland), "IE");
			sCountryCodeMap.put(context.getString(R.string.Italy), "IT");
			sCountryCodeMap.put(context.getString(R.string.Luxembourg), "LU");
			sCountryCodeMap.put(context.getString(R.string.Mexico), "MX");
			sCountryCodeMap.put(context.getString(R.string.Netherlands), "NL");
			sCountryCodeMap.put(context.getString(R.string.Norway), "NO");
			sCountryCodeMap.put(context.getString(R.string.Poland), "PL");
			sCountryCodeMap.put(context.getString(R.string.Portugal), "PT");
			sCountryCodeMap
					.put(context.getString(R.string.Russian_Federation), "RU");
			sCountryCodeMap.put(context.getString(R.string.Slovakia), "SK");
			sCountryCodeMap.put(context.getString(R.string.Slovenia), "SI");
			sCountryCodeMap.put(context.getString(R.string.South_Africa), "ZA");
			sCountryCodeMap.put(context.getString(R.string.Spain), "ES");
			sCountryCodeMap.put(context.getString(R.string.Sweden), "SE");
			sCountryCodeMap.put(context.getString(R.string.Switzerland), "CH");
			sCountryCodeMap.put(context.getString(R.string.Taiwan), "TW");
			sCountryCodeMap.put(context.getString(R.string.Turkey), "TR");
			sCountryCodeMap.put(context.getString(R.string.United_Kingdom),
					"GB");
			sCountryCodeMap.put(context.getString(R.string.United_States), "US");
		}
	}
	
	/**
	 * This map is built independently of sCountryCodeMap under the same once-only rule. A country
	 * added to one initializer must also be added to the other, or lookups in the missing map
	 * return null for that country.
	 */
	private static void initializeCallingCodes(Context context) {
		if (null == sCallingCodeMap) {
			sCallingCodeMap = new LinkedHashMap<String, String>();
			
			sCallingCodeMap.put(context.getString(R.string.Argentina), "54");
			sCallingCodeMap.put(context.getString(R.string.Australia), "61");
			sCallingCodeMap.put(context.getString(R.string.Austria), "43");
			sCallingCodeMap.put(context.getString(R.string.Belgium), "32");
			sCallingCodeMap.put(context.getString(R.string.Brazil), "55");
			sCallingCodeMap.put(context.getString(R.string.Bulgaria), "359");
			// Canada and the United States share calling code 1, so this map cannot be inverted to
			// find a single country from a code.
			sCallingCodeMap.put(context.getString(R.string.Canada), "1");
			sCallingCodeMap.put(context.getString(R.string.Chile), "56");
			sCallingCodeMap.put(context.getString(R.string.Croatia), "385");
			sCallingCodeMap.put(context.getString(R.string.Czech_Republic), "420");
			sCallingCodeMap.put(context.getString(R.string.Denmark), "45");
			sCallingCodeMap.put(context.getString(R.string.Finland), "358");
			sCallingCodeMap.put(context.getString(R.string.France), "33");
			sCallingCodeMap.put(context.getString(R.string.Germany), "49");
			sCallingCodeMap.put(context.getString(R.string.Greece), "30");
			sCallingCodeMap.put(context.getString(R.string.Iceland), "354");
			sCallingCodeMap.put(context.getString(R.string.India), "91");
			sCallingCodeMap.put(context.getString(R.string.Indonesia), "62");
			sCallingCodeMap.put(context.getString(R.string.Ireland), "353");
			sCallingCodeMap.put(context.getString(R.string.Italy), "39");
			sCallingCodeMap.put(context.getString(R.string.Luxembourg), "352");
			sCallingCodeMap.put(context.getString(R.string.Mexico), "52");
			sCallingCodeMap.put(context.getString(R.string.Netherlands), "31");
			sCallingCodeMap.put(context.getString(R.string.Norway), "47");
			sCallingCodeMap.put(context.getString(R.string.Poland), "48");
			sCallingCodeMap.put(context.getString(R.string.Portugal), "351");
			sCallingCodeMap.put(context.getString(R.string.Russian_Federation), "7");
			sCallingCodeMap.put(context.getString(R.string.Slovakia), "421");
			sCallingCodeMap.put(context.getString(R.string.Slovenia), "386");
			sCallingCodeMap.put(context.getString(R.string.South_Africa), "27");
			sCallingCodeMap.put(context.getString(R.string.Spain), "34");
			sCallingCodeMap.put(context.getString(R.string.Sweden), "46");
			sCallingCodeMap.put(context.getString(R.string.Switzerland), "41");
			sCallingCodeMap.put(context.getString(R.string.Taiwan), "886");
			sCallingCodeMap.put(context.getString(R.string.Turkey), "90");
			sCallingCodeMap.put(context.getString(R.string.United_Kingdom),"44");
			sCallingCodeMap.put(context.getString(R.string.United_States), "1");
		}
	}

	/**
	 * Returns null when countryName is not a key, including names in a language other than the one
	 * the map was built in.
	 */
	public static String getCountryCode(Context context, String countryName) {
		initializeCountryCodes(context);

		return sCountryCodeMap.get(countryName);
	}

	/**
	 * The ArrayList constructor copies the key set, so callers can sort or edit the result without
	 * changing the map.
	 */
	public static List<String> getCountries(Context context) {
		initializeCountryCodes(context);

		List<String> countryList = new ArrayList<String>(
				sCountryCodeMap.keySet());

		return countryList;
	}
	
	/**
	 * Uses the same lookup rule as getCountryCode, but against the calling-code map, and returns
	 * null for unknown names.
	 */
	public static String getCallingCode(Context context, String country) {
		initializeCallingCodes(context);
		
		return sCallingCodeMap.get(country);
	}
	
	/**
	 * Returns an empty string when callingCode is null or empty, or when country is Canada or the
	 * United States. Otherwise it returns the code without everything up to and including its
	 * first '+', so ("+44", United Kingdom) gives "44" and ("+1", Canada) gives "".
	 */
	public static String getFormattedCallingCode(Context context, String callingCode, String country) {
		String formattedCode = "";
		boolean isUsOrCa = false;
    	
    	if (!TextUtils.isEmpty(callingCode)) {
    		
    		// country is compared with localized resource strings, so it must be non-null and in
    		// the current language whenever callingCode is non-empty.
    		if (country.equals(context.getString(R.string.Canada)) || country.equals(context.getString(R.string.United_States))) {
    			isUsOrCa = true;
    		}
    		
    		if(!isUsOrCa) {
    			formattedCode = callingCode;
            	// A code with no '+' is returned unchanged.
            	if (formattedCode.contains("+")) {
                	// indexOf finds the first '+'; for "+385" it is 0, so the substring starting
                	// at 1 leaves "385".
                	formattedCode = formattedCode.substring(formattedCode.indexOf("+") + 1, formattedCode.length());
                }
    		}
    		
    	}
		return formattedCode;
	}
}
