package com.lanbelor.codesystem.access;

/**
 * A code item: an element with attributes and children (what getCI returns).
 */
public interface CodeItem extends CodeObject {
}
