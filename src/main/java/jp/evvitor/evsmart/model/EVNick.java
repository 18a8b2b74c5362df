/*
 * Stores the user's nickname identity (numeric id, salt, display name and optional MMC login id)
 * in the service's shared preferences and derives from it the tag used to register for push
 * notifications with Azure. load builds an instance from preferences and save writes id, salt and
 * name back. tagForAzure then picks a tag format from the login state and the application variant,
 * each built from a letter prefix, an id and a truncated SHA-512 hash.
 */
package jp.evvitor.evsmart.model;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class EVNick {

	public String name;
	public int id;
	public int salt;
	
	public String mmcUserID;

	public boolean isMmcUser() {
		return mmcUserID != null && !mmcUserID.isEmpty();
	}

	/**
	 * Returns name unchanged, so it is null when load found no stored nickName.
	 */
	public String nameOrDefault() {
		return this.name;
	}
	
	public static EVNick load() {
		Log.d("NICK", "load " + Thread.currentThread().getName());
		
		SharedPreferences pref = EVServiceBase.getInstance().getSharedPreferences();

		EVNick nick = new EVNick();
		// Missing keys read as 0 for id and salt, and tagForAzure treats an id of 0 as no
		// registered nickname.
		nick.id = pref.getInt("nick", 0);
		nick.salt = pref.getInt("salt", 0);
		nick.mmcUserID = pref.getString("MmcLoginUserId", null); //nullが欲しいので、後ろは null
        nick.name = pref.getString("nickName", null); //nullが欲しいので、後ろは null
		return nick;
	}

	public static void save(int id, int salt, String name) {
		SharedPreferences.Editor e = EVServiceBase.getInstance().getSharedPreferences().edit();
		e.putInt("nick", id);
		e.putInt("salt", salt);
        // A null name leaves any previously stored nickName in place rather than clearing it.
        if (name != null) {
            e.putString("nickName", name);
        }
		e.commit();
		
		Log.d("NICK", "save" +  Thread.currentThread().getName());
		
		Map<String, ?> d = EVServiceBase.getInstance().getSharedPreferences().getAll(); 
		for ( String k : d.keySet()) {
			Log.d("default", k + " " + d.get(k));
		}
	}
	
	/**
	 * Keeps the first 30 characters of the SHA-512 hash string from EVServiceBase.
	 */
	static String hash(String saltAddedData) {
		String hashedData = EVServiceBase.toEncryptedHashValue("SHA-512", saltAddedData);
		return hashedData.substring(0, 30);
	}

	static String tagForAzureMmc(String mmcUserID) {
		Log.d ("EVNick", "MmcUserID: " + mmcUserID);
		// The MMC tag embeds the raw login id, then only the first 16 of the 30 hash characters.
		return "M-" + mmcUserID + "-" + hash(mmcUserID).substring(0,16);
	}
	
	static String tagForAzureEvsmart(int nick, int salt)
	{
		Log.d ("EVNick", "nickID-salt: " + Integer.toString(nick) + "-" + Integer.toString(salt));

		if (nick == 0)
			return null;
		
		return "E-"+ Integer.toString(nick) + "-" + hash(Integer.toString(salt));
	}

    static String tagForAzureMmcEuro(int nick, int salt)
    {
        Log.d ("EVNick", "nickID-salt: " + Integer.toString(nick) + "-" + Integer.toString(salt));

        if (nick == 0)
            return null;

        return "N-"+ Integer.toString(nick) + "-" + hash(Integer.toString(salt));
    }

    static String tagForAzureVW(int nick, int salt)
    {
        Log.d ("EVNick", "nickID-salt: " + Integer.toString(nick) + "-" + Integer.toString(salt));

        if (nick == 0)
            return null;

        return "V-"+ Integer.toString(nick) + "-" + hash(Integer.toString(salt));
    }

	public String tagForAzure()
	{
		String tag;

		// A stored MMC login id outranks the application variant; otherwise the Euro app, then the
		// VW app, then the default choose the N, V or E prefix. For example, id 12 and salt 7 in
		// the default app give "E-12-" plus 30 characters of the hash of "7", and id 0 gives null.
		if (isMmcUser()) {
			tag = EVNick.tagForAzureMmc(this.mmcUserID);
		}else if (EVServiceBase.isMmcEuroApplication()) {
            if (id != 0)
                tag = tagForAzureMmcEuro(this.id, this.salt);
            else
                tag = null;
        }else if (EVServiceBase.isVWApplication()) {
            if (id != 0)
                tag = tagForAzureVW(this.id, this.salt);
            else
                tag = null;
        }else {
			if (id != 0)
				tag = EVNick.tagForAzureEvsmart(this.id, this.salt);
			else
				tag = null;
		}

		// ログに出力（デバッグ用）
		Log.d("EVNick.TagForAzure",
				"Azure へ登録する push通知用 tag: "
						+ ( tag == null ? "(null)" : tag ) );
		return tag;
	}
}
