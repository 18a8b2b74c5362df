/*
 * Bundles a brand, a language and that language's key-to-text dictionary so that callers can
 * translate keys through get.
 */
package jp.evvitor.evsmart.model;

import java.util.HashMap;

//keyがなければkeyを返す
public class EVMergedLang
{
	public EVMergedLang(String brand, String lang, HashMap<String, String> dictionary)
	{
		this.brand = brand;
		this.lang = lang;
		this.dictionary = dictionary;
	}

	public HashMap<String, String> dictionary;
	public String lang;
	public String brand;

	/**
	 * A key that is mapped to null also returns the key itself.
	 */
	public String get(String key) {
		String value = this.dictionary.get(key);
		return value != null ? value : key;
	}
}
