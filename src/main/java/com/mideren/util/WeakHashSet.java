package com.mideren.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly: an element that nothing else references drops out of it.
 */
public class WeakHashSet< E > extends AbstractSet< E > {

	private final WeakHashMap< E, Boolean > _map = new WeakHashMap< E, Boolean >();

	@Override
	public boolean add( E element ) {
		return _map.put( element, Boolean.TRUE ) == null;
	}

	@Override
	public boolean remove( Object element ) {
		return _map.remove( element ) != null;
	}

	@Override
	public Iterator< E > iterator() {
		return _map.keySet().iterator();
	}

	@Override
	public int size() {
		return _map.size();
	}
}
