package io.braneren.bepretty_clientes.models;

/**
 * A category element of the filter lists.
 */
public class CategoryListItem implements GenericListItem {

    public int mType = 1;
    public Category mCategory;
    private int mIconResource;

    public CategoryListItem(Category category) {
        mCategory = category;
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
        return mCategory.name;
    }

    @Override
    public void setLabel(String label) {
        mCategory.name = label;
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
        return other instanceof CategoryListItem && mCategory.equals(((CategoryListItem) other).mCategory);
    }

    @Override
    public int hashCode() {
        return mCategory.hashCode();
    }
}
