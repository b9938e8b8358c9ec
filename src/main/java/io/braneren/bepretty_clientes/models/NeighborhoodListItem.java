package io.braneren.bepretty_clientes.models;

/**
 * A neighborhood element of the filter lists.
 */
public class NeighborhoodListItem implements GenericListItem {

    public int mType = 1;
    public Neighborhood mNeighborhood;
    private int mIconResource;

    public NeighborhoodListItem(Neighborhood neighborhood) {
        mNeighborhood = neighborhood;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setType(int type) {
        mType = type;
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
    public int getIconResource() {
        return mIconResource;
    }

    @Override
    public void setIconResource(int iconResource) {
        mIconResource = iconResource;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NeighborhoodListItem
                && mNeighborhood.getName().equals(((NeighborhoodListItem) other).mNeighborhood.getName());
    }

    @Override
    public int hashCode() {
        return mNeighborhood.getName().hashCode();
    }
}
