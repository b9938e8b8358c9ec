package io.braneren.bepretty_clientes.view.util;

import android.content.Context;

import io.braneren.bepretty_clientes.util.analytics.events.DebugEvent;
import io.braneren.bepretty_clientes.view.util.Classificators.CategorySeparator;
import io.braneren.bepretty_clientes.view.util.Classificators.Classificator;

import java.util.ArrayList;
import java.util.List;

/**
 * Inserts one CategorySeparator before each run of consecutive items that share a category.
 */
public class CategorizedListBuilder<T> {

    private Class<T> mClazz;

    public CategorizedListBuilder(Class<T> clazz) {
        mClazz = clazz;
    }

    /**
     * Builds a list of category separators and items
     *
     * @param context          The context to use
     * @param itemsToCategorize The items to categorize
     * @param categorizer       The item categorizer
     * @param previousItems     The items already in the list, used to continue their last category
     * @return The categorized list
     */
    public List<Object> buildCategorizedList(Context context, List<T> itemsToCategorize, Classificator<T> categorizer, List<Object> previousItems) {
        List<Object> categorizedList = new ArrayList<>();
        // -1 stands for "no category yet". For example, categories 1,1,2 give [sep1, a, b, sep2,
        // c].
        int lastCategory = -1;

        if (previousItems != null && previousItems.size() > 0) {
            Object lastItemInPreviousList = previousItems.get(previousItems.size() - 1);

            if (lastItemInPreviousList == null) {
                new DebugEvent("[CategorizedListBuilder] buildCategorizedList with invalid item: {type: null }");
            } else {
                // Needs an exact class match, so subclasses of T do not count. When the previous
                // list ends in the same category, no separator is added at the join.
                if (mClazz.equals(lastItemInPreviousList.getClass())) {
                    lastCategory = categorizer.classify(context, (T) lastItemInPreviousList);
                } else if (!(lastItemInPreviousList instanceof CategorySeparator)) {
                    new DebugEvent("[CategorizedListBuilder] buildCategorizedList with invalid item: {type: " + lastItemInPreviousList.getClass().getSimpleName() + "}");
                }
            }
        }

        // An empty itemsToCategorize returns an empty list.
        for (T item : itemsToCategorize) {
            int categoryForItem = categorizer.classify(context, item);

            if (categoryForItem != lastCategory) {
                categorizedList.add(new CategorySeparator(categorizer.getLabel(context, categoryForItem)));
                lastCategory = categoryForItem;
            }

            categorizedList.add(item);
        }

        return categorizedList;
    }
}
