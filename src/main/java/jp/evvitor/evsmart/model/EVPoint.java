/*
 * Represents one charging point parsed from JSON by fromJson, with opening hours, location, plugs,
 * phones and per-brand pin settings. Pin choice starts from the plugs: getEVsmartPinImageNumber
 * folds them into a bit mask, getMMCPinImageNumber combines that mask with the NCS business id to
 * pick an image number from 0 to 8, and getPinImageLabel and IsMmcSupport derive from that number.
 * getEVsmartPinImageName builds a separate code from the 24-hour flag, the spot category and the
 * mask.
 */
package jp.evvitor.evsmart.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;

import jp.evvitor.android.AlphaDebug;

public class EVPoint
{
	public int ID;
	public String Name;
	public String HereID;
		
	public int OpeningTypeSu;
	public int OpeningTypeSa;
	public int OpeningTypeWk;
	public int OpeningTypeHo;
	
	public int OpenSu;
	public int OpenSa;
	public int OpenWk;
	public int OpenHo;
	
	public int CloseSu;
	public int CloseSa;
	public int CloseWk;
	public int CloseHo;
	
	public String OpenCloseText;
	public boolean IsAvailable24hEveryday;
	public String ClosedNotes;
	
	public EVPointArea Area;
	
	public EVSpotType SpotType;
	public String Postal;
	public String Country;
	public String PricingNotes;
	
	public double Latitude;
	public double Longitude;
	
	public double[] Location;
	
	public boolean IsMetropolitanExpressway;
	public String VWAttentionNotes;
	
	public String NCSBusinessID;
	public String NCSSpotID;
	
	public int ncsbusiness_category;

	public EVCreditCardInfo creditcard;

	public EVStationManku stationmanku;
	public EVPinSetterMMC mmcpinsetter;
	public EVPinSetter evsmartpinsetter;

	public EVPinSetterMMCEuro eurommcpinsetter;
	public HashMap<String,String> vwpinsetter;

	public Integer ChargeTimerDefault;
	public EVPlug[] Plugs;
	public EVPhone[] Phones;
	
	public String mankuLastUpdate;

	public int ChargefeeFlg;

	public int icon_mode;
	
	/**
	 * Returns true at the first plug with a non-blank NCSID; an empty Plugs array gives false.
	 */
	public boolean hasPlugsWithNCSID() {
		for (EVPlug p : this.Plugs) {
			if (p.hasNCSID()) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasNCSBusinessID() {
		return this.NCSBusinessID != null && this.NCSBusinessID.trim().length() > 0;
	}
	
	public enum OpeningType
	{
		Unknown,
		Disabled,
		Ranged,
		Available24h
	}
	
	/**
	 * Only a start of 0 has special cases: end 0 gives Unknown, 1 gives Disabled and 1440 gives
	 * Available24h. Every other pair, such as 0 and 600, is Ranged.
	 */
	public static OpeningType GetOpeningType(int s, int e)
	{
		if (s == 0)
		{
			if (e == 0)
			{
				return OpeningType.Unknown;
			}
			else if (e == 1)
			{
				return OpeningType.Disabled;
			}
			else if (e== 1440)
			{
				return OpeningType.Available24h;
			}
		}
		
		return OpeningType.Ranged;
	}
	
	/**
	 * ORs in 2 for each quick plug and 1 for each other plug: all normal gives 1, all quick gives
	 * 2, a mix gives 3 and no plugs gives 0.
	 */
	public int getEVsmartPinImageNumber()
	{
		int ret = 0;

		for (EVPlug p : this.Plugs)
		{
			if (p.isQuickCharger() )
				ret|=2;
			else
				ret|=1;
		}
		return ret;
	}

	/**
	 * A null SpotType makes this switch throw, which getEVsmartPinImageCode catches and turns into
	 * "0".
	 */
	String getSpotCategoryCode()
	{
		switch(this.SpotType)
		{
		case MitsubishiDealer:
			return "m";
		case NissanDealer:
			return "n";
		case FamilyMart:
			return "f";
		case HighwaySAPA:
			return "s";
		default:
			return "0";
		}
	}
	
	public int getMMCPinImageNumber()
	{
		String businessIDChar = null;
		String businessIDChar2 = null;
		if (this.hasNCSBusinessID())
		{
			// Replacing the first character with "1" and checking the range tests for one leading
			// character followed by exactly four digits, e.g. "M1234" becomes 11234 and sets the
			// prefix "M".
			int businessID = jp.evvitor.util.Number.ParseInt("1" + this.NCSBusinessID.substring(1), 0);
			if( businessID >= 10000 && businessID <= 19999){
				businessIDChar = this.NCSBusinessID.substring(0, 1);
			}

			// The same test on two leading characters requires three digits after them, e.g.
			// "TY123" becomes 1123 and sets "TY".
			businessID = jp.evvitor.util.Number.ParseInt("1" + this.NCSBusinessID.substring(2), 0);
			if( businessID >= 1000 && businessID <= 1999){
				businessIDChar2 = this.NCSBusinessID.substring(0, 2);
			}

			if ("M".equals(businessIDChar))
			{
				return 1;
			}
			else if ("H".equals(businessIDChar) || "N".equals(businessIDChar))
			{
				return 5;
			}
			else if ("TY".equals(businessIDChar2))
			{
				//トヨタ関係
				return 5;
			}
			else
			{
				// Other NCS points map the plug mask to 3, 2 or 4. A mask of 0 falls through to
				// the switch below, which returns 0.
				switch(this.getEVsmartPinImageNumber()){
				case 1: return 3; //NCS普通充電器
				case 2: return 2; //NCS急速充電器
				case 3: return 4; //NCS急速・普通充電器
				}

			}
		}

		// Without an NCS business id, the mask maps to 6, 7 or 8.
		switch(this.getEVsmartPinImageNumber())
		{
			case 1: return 6; //普通
			case 2: return 7; //急速
			case 3: return 8; //急普
		}
		             return 0; // その他
	}
	
	/**
	 * Image numbers 1 to 5 arise only when hasNCSBusinessID holds, so every point without an NCS
	 * business id gives false.
	 */
	public boolean IsMmcSupport()
	{
		switch(this.getMMCPinImageNumber())
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return true;
		default:
			return false;
		}
	}

	public int getPinImageNumber()
	{
		return getMMCPinImageNumber();
	}
	public String getPinImageLabel()
	{
		// Entries are indexed by getPinImageNumber, so their order must match the numbers 0 to 8
		// that it returns.
		return new String[] {
				"その他",
				"三菱販社（急速のみ）",
				"NCS急速充電器",
				"NCS普通充電器",
				"NCS急速・普通充電器",
				"日産販社",
				"普通充電器",
				"急速充電器",
				"急速・普通充電器"			
		}[this.getPinImageNumber()];
	}
	
	String getEVsmartPinImageCode()
	{
		try {
			// 接頭辞
			StringBuilder builder = new StringBuilder( );
			// 24時間営業か。（0または 2)
			builder.append(this.IsAvailable24hEveryday ? "2" : "0");
			// 施設タイプ
			builder.append( getSpotCategoryCode() );
			// 急速充電器の有無
			builder.append( Integer.toString(getEVsmartPinImageNumber()) );
			// For example, a 24-hour FamilyMart point with both plug kinds yields "2f3", which
			// getEVsmartPinImageName turns into "pin2f3".
			return builder.toString();
		}catch(Exception e)
		{
			e.printStackTrace();
			// Any exception while building the code yields "0", so the image name becomes "pin0".
			return "0";
		}
	}
	
	public String getEVsmartPinImageName()
	{
		return "pin" + getEVsmartPinImageCode();
	}
	
	public boolean hasQuickChager()
	{
		for (EVPlug p : this.Plugs)
		{
			if (p.isQuickCharger()) 
				return true;
		}
		return false;
	}

	/**
	 * Both this and hasQuickChager can be true for the same point, and both are false when Plugs
	 * is empty.
	 */
	public boolean hasNormalChager()
	{
		for (EVPlug p : this.Plugs)
		{
			if (!p.isQuickCharger()) 
				return true;
		}
		return false;
	}

	//ポイントをjsonから取り出す
	public static EVPoint fromJson(String src)
	{
		AlphaDebug.log(3, "EVSmart", "content:" + src);

		GsonBuilder gb = new GsonBuilder();

		gb.registerTypeAdapter(EVSpotType.class, new JsonDeserializer<EVSpotType>() {
			@Override
			public EVSpotType deserialize(JsonElement src, Type type, JsonDeserializationContext ctx) throws JsonParseException {
				// Compares the JSON value as a string with each EVSpotType's numeric value, so 3
				// and "3" both match; unmatched values become Unknown.
				for (EVSpotType v : EVSpotType.values()) {
					if (Integer.toString(v.getValue()).equals(src.getAsString())) {
						return v;
					}
				}

				return EVSpotType.Unknown;
			}
		});

		Gson gson = gb.create();

		try {

			char[] ct1st = new char[2];
			// Reads the first two characters only for the log line. Input shorter than two
			// characters throws here, and the method then returns null, as it does on any parse
			// failure.
			src.getChars(0, 2, ct1st, 0);
			Log.d("evtag", "first char " + ct1st[0] + " " + ct1st[1]);

			EVPoint point = gson.fromJson(src, EVPoint.class);
			return point;
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}
}
