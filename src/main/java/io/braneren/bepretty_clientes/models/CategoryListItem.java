/*
 * Wraps a Category as a filter-list row whose label reads and writes the category's name, so
 * setLabel renames the very Category object the row holds.
 */
package io.braneren.bepretty_clientes.models;

/**
 * A category element of the filter lists.
 */
public class CategoryListItem extends FilterListItem {

    public Category mCategory;

    public CategoryListItem(Category category) {
        mCategory = category;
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
    public boolean equals(Object other) {
        // Equality and hash both come from Category, which means by id alone: two rows with the
        // same id but different labels are equal.
        return other instanceof CategoryListItem && mCategory.equals(((CategoryListItem) other).mCategory);
    }

    @Override
    public int hashCode() {
        return mCategory.hashCode();
    }
}
