/*
 * Walks a list of enumerations in order, with index marking the current one. hasMoreElements moves
 * the index past exhausted ones, and nextElement relies on that move before taking from the
 * current enumeration.
 */
package io.toro.martini.util;

import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Enumerates several enumerations one after another, passing over the empty ones.
 */
public class CompoundEnumeration<E> implements Enumeration<E> {

	private final List<Enumeration<E>> enumerations;

	private int index;

	public CompoundEnumeration(List<Enumeration<E>> enumerations) {
		this.enumerations = enumerations;
	}

	@Override
	public boolean hasMoreElements() {
		while (index < enumerations.size()) {
			if (enumerations.get(index).hasMoreElements()) {
				return true;
			}
			index++;
		}
		return false;
	}

	@Override
	public E nextElement() {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		return enumerations.get(index).nextElement();
	}
}
