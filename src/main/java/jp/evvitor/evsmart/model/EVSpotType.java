package jp.evvitor.evsmart.model;

/**
 * EV スポットの種類をあらわす。
 */
public enum EVSpotType {
	/**
	 * 不詳
	 */
	Unknown(0),
	/**
	 * 三菱ディーラー
	 */
	MitsubishiDealer(1),
	/**
	 * 日産ディーラー
	 */
	NissanDealer(2),
	/**
	 *　ファミリーマート
	 */
	FamilyMart(3),
	/**
	 * イオン
	 */
	Aeon(4),
	/**
	 * SA・PA
	 */
	HighwaySAPA(5),
	/**
	 * トヨタディーラ
	 */
	ToyotaDealer(6),
	/**
	 * フォルクスワーゲンディーラ
	 */
	VolkswagenDealler(7);


	/** 内部で利用する ID */
	private final int ID;

	/**
	 * コンストラクタ
	 * @param id
	 */
	EVSpotType(int id) {
		this.ID = id;
	}

	public int getValue() {
		return this.ID;
	}

	/**
	 * Linear search by ID. An unmatched id returns Unknown, not null.
	 */
	public static EVSpotType get(int id) {
		for (EVSpotType val : EVSpotType.values()) {
			if (id == val.getValue()){
				return val;
			}
		}

		return Unknown;
	}
}
