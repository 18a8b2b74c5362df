/*
 * Generic item list with a count and a next-page link.
 */
package jp.evvitor.evsmart.model;

import java.util.List;

//ページング対応の情報
public class EVPageResult<T> {
	public Integer Count;
	public String NextPageLink;
	public List<T> Items;
}
