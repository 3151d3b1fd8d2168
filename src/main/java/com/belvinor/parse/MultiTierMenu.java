package com.belvinor.parse;

/**
 * Marker for the entries of a menu list: a MenuCategory (a tier that opens further entries) or a
 * SubMenu (an item). Screens tell them apart with instanceof.
 */
public interface MultiTierMenu {
}
