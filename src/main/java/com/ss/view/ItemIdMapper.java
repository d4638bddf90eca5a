package com.ss.view;

/**
 * Gives the identity under which AnimateGridView and AnimateListView match an adapter item before
 * and after a data change.
 */
public interface ItemIdMapper {
	Object getId(Object item);
}
