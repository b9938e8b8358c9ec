package io.braneren.bepretty_clientes.models.requestBuilders;

/**
 * The orders a search can ask for; the string is the search's order_by.
 */
public enum SortBy {
    RELEVANCE(""),
    RATING("-rating"),
    NEAREST("N");

    private final String sortByString;

    SortBy(String sortByString) {
        this.sortByString = sortByString;
    }

    public String getSortByString() {
        return sortByString;
    }
}
