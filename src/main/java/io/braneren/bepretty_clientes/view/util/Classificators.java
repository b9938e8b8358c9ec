package io.braneren.bepretty_clientes.view.util;

import android.content.Context;

/**
 * What CategorizedListBuilder groups a list by.
 */
public final class Classificators {

    private Classificators() {
    }

    /** Puts items into numbered categories and names each category. */
    public interface Classificator<T> {
        int classify(Context context, T item);

        String getLabel(Context context, int category);
    }

    /** A row heading the items of one category. */
    public static class CategorySeparator {
        public final String label;

        public CategorySeparator(String label) {
            this.label = label;
        }
    }
}
