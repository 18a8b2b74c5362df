/*
 * A holder for one activation id, with no behavior of its own.
 */
package jp.co.cyvolor.evsupport_eu.models;

public class EVHereLicense {
    public int activateid;
}
