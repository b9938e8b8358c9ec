/*
 * Wraps a Neighborhood as a filter-list row whose label is the neighborhood's name. setLabel
 * renames the wrapped Neighborhood itself, so the change shows up everywhere that object is used.
 */
package io.braneren.bepretty_clientes.models;

/**
 * A neighborhood element of the filter lists.
 */
public class NeighborhoodListItem extends FilterListItem {

    public Neighborhood mNeighborhood;

    public NeighborhoodListItem(Neighborhood neighborhood) {
        mNeighborhood = neighborhood;
    }

    @Override
    public String getLabel() {
        return mNeighborhood.getName();
    }

    @Override
    public void setLabel(String label) {
        mNeighborhood.setName(label);
    }

    @Override
    public boolean equals(Object other) {
        // Rows are equal when their neighborhoods' names are equal, whatever else differs, so
        // same-named neighborhoods become one row in a set. A null name throws
        // NullPointerException here.
        return other instanceof NeighborhoodListItem
                && mNeighborhood.getName().equals(((NeighborhoodListItem) other).mNeighborhood.getName());
    }

    @Override
    public int hashCode() {
        // Hashing the name keeps the hash consistent with the name-based equals.
        return mNeighborhood.getName().hashCode();
    }
}
