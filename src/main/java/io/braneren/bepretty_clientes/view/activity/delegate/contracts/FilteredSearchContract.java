package io.braneren.bepretty_clientes.view.activity.delegate.contracts;

import java.util.List;

import io.braneren.bepretty_clientes.models.Category;
import io.braneren.bepretty_clientes.models.GenericListItem;

/**
 * A screen whose search FilteredSearchDelegate filters. The delegate edits the returned lists in
 * place, so they must be mutable.
 */
public interface FilteredSearchContract {

    List<GenericListItem> getNeighborhoodFilters();

    List<GenericListItem> getCategoryFilters();

    /** The category the screen was opened for, or null. */
    Category getMainSelectedCategory();

    /** Runs the search again with the current text, order and filters. */
    void search();
}
