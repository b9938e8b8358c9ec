package io.braneren.bepretty_clientes.models;

/**
 * An element of the filter lists (type 1), with the icon it may show.
 */
public abstract class FilterListItem implements GenericListItem {

    public int mType = 1;
    private int mIconResource;

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getIconResource() {
        return mIconResource;
    }

    @Override
    public void setIconResource(int iconResource) {
        mIconResource = iconResource;
    }
}
