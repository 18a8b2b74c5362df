/*
 * Plain data holder: a credit-card acceptance flag and a list of card type strings.
 */
package jp.evvitor.evsmart.model;

import java.util.List;

public class EVCreditCardInfo
{
    public boolean accept;
    public List<String> type;
}
