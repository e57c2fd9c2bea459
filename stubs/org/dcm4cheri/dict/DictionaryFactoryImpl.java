/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): the dictionary
 * factory, whose UID dictionary is the table in UIDDictionary.
 */
package org.dcm4cheri.dict;

import org.dcm4che.dict.DictionaryFactory;
import org.dcm4che.dict.UIDDictionary;

public class DictionaryFactoryImpl extends DictionaryFactory {

    private static final DictionaryFactoryImpl INSTANCE = new DictionaryFactoryImpl();
    private static final UIDDictionary UIDS = new UIDDictionary();

    public static DictionaryFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public UIDDictionary getDefaultUIDDictionary() {
        return UIDS;
    }
}
