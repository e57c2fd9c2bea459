/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): hands out the
 * UID dictionary.
 */
package org.dcm4che.dict;

public abstract class DictionaryFactory {

    public abstract UIDDictionary getDefaultUIDDictionary();
}
